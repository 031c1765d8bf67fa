package kd.hr.hdm.common.parttime.enums;

/**
 * 岗位模式
 */
public enum PosTypeEnum {

    /**
     * 标准岗位
     */
    STD_POS("0"),
    /**
     * 岗位
     */
    POS("1"),
    /**
     * 职位
     */
    JOB("2");

    private final String code;

    PosTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
