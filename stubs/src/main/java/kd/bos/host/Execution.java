// Host stand-in: the workflow execution that the runner hands to a workflow plugin.
package kd.bos.host;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFTaskResultEnum;

public class Execution implements AgentExecution {

    private final String businessKey;
    private final Object auditResult;

    /**
     * @param businessKey the bill id as text
     * @param auditResult the current task's audit result (approve, reject), or null on entering the node
     */
    public Execution(String businessKey, Object auditResult) {
        this.businessKey = businessKey;
        this.auditResult = auditResult;
    }

    @Override
    public String getBusinessKey() {
        return businessKey;
    }

    @Override
    public Object getCurrentTaskResult(WFTaskResultEnum kind) {
        return kind == WFTaskResultEnum.auditType ? auditResult : null;
    }
}
