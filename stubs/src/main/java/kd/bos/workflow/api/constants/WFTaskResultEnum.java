// Stand-in for the host platform's kinds of task result.
package kd.bos.workflow.api.constants;

public enum WFTaskResultEnum {
    auditType
}
