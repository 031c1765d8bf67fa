/*
 * Pairs each mobile tab with the keys of its two list controls, one for inquiries and one for
 * evaluations. The feedback tab's keys carry no suffix, unlike those of the all and no-feedback
 * tabs.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 移动端问询、考评明细的页签：全部、未反馈、已反馈，各自的列表控件
 */
public enum RegFeedbackTabEnum {

    ALL("ask_billlistap_all", "exam_billlistap_all"),
    NO_FEEDBACK("ask_billlistap_no", "exam_billlistap_no"),
    FEEDBACK("ask_billlistap", "exam_billlistap");

    private final String askNumber;

    private final String examNumber;

    RegFeedbackTabEnum(String askNumber, String examNumber) {
        this.askNumber = askNumber;
        this.examNumber = examNumber;
    }

    public String getAskNumber() {
        return askNumber;
    }

    public String getExamNumber() {
        return examNumber;
    }
}
