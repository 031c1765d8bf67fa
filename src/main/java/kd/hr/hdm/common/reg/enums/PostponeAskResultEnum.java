/*
 * Gives each postponement inquiry result its string code, "1" pending, "2" agree and "3" disagree.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 缓聘征询结论
 */
public enum PostponeAskResultEnum {

    /**
     * 待反馈
     */
    PENDING_FEEDBACK("1"),
    /**
     * 同意
     */
    AGREE("2"),
    /**
     * 不同意
     */
    DISAGREE("3");

    private final String code;

    PostponeAskResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
