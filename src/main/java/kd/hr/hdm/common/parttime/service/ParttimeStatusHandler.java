/*
 * Maps the single-letter bill status codes A through G to localized display names. getInstance
 * scans the constants, and localString loads the text under a key built from the status.
 */
package kd.hr.hdm.common.parttime.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职单据状态的显示名称
 */
public enum ParttimeStatusHandler {

    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDITED("C", "审批通过"),
    AUDITING("D", "审批中"),
    REJECT("E", "审批不通过"),
    DISCARD("F", "已废弃"),
    RESUBMIT("G", "待重新提交");

    private final String status;

    private final String name;

    ParttimeStatusHandler(String status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * 单据状态对应的处理器，未知状态为 null
     */
    public static ParttimeStatusHandler getInstance(String billStatus) {
        for (ParttimeStatusHandler handler : values()) {
            // A null or unknown status matches nothing and getInstance returns null, so callers
            // must check the result before calling localString.
            if (handler.status.equals(billStatus)) {
                return handler;
            }
        }
        return null;
    }

    public String localString() {
        return ResManager.loadKDString(name, "ParttimeStatusHandler_" + status, "hr-hdm-common");
    }
}
