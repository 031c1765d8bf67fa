package kd.hr.hdm.common.parttime.enums;

/**
 * 校验结果级别
 */
public enum ValidateRangeEnum {

    /**
     * 通过
     */
    VALIDATE_PASS,
    /**
     * 需用户确认
     */
    VALIDATE_WARNING,
    /**
     * 不通过
     */
    VALIDATE_ERROR
}
