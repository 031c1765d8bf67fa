// Stand-in for the host platform's audit results.
package kd.bos.workflow.api.constants;

public enum WFAuditResultTypeEnum {
    approve("approve"),
    reject("reject");

    private final String value;

    WFAuditResultTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
