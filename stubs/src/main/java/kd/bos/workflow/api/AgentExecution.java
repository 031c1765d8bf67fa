// Stand-in for the host platform's workflow execution handed to workflow plugins.
package kd.bos.workflow.api;

import kd.bos.workflow.api.constants.WFTaskResultEnum;

public interface AgentExecution {

    String getBusinessKey();

    /** The current task's result of the given kind, or null when the node is being entered. */
    Object getCurrentTaskResult(WFTaskResultEnum kind);
}
