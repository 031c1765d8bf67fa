/*
 * Gives each person change notice operation its lowercase type string: effect, modify or
 * termination.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 人员变动通知操作类型
 */
public enum PersonChangeOperateTypeEnum {

    /**
     * 生效
     */
    OPERATE_TYPE_PERSON_CHANGE_EFFECT("effect"),
    /**
     * 变更
     */
    OPERATE_TYPE_PERSON_CHANGE_MODIFY("modify"),
    /**
     * 终止
     */
    OPERATE_TYPE_PERSON_CHANGE_TERMINATIO("termination");

    private final String operateType;

    PersonChangeOperateTypeEnum(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateType() {
        return operateType;
    }
}
