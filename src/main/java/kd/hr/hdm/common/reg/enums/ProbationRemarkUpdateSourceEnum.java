/*
 * Ties an update source to the fixed remark text it writes; the text is returned as stored,
 * without localization.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 缓聘备注更新来源，及其对应的备注
 */
public enum ProbationRemarkUpdateSourceEnum {

    /**
     * 人员已同意
     */
    PERSONNEL_AGREE("人员已同意");

    private final String remark;

    ProbationRemarkUpdateSourceEnum(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
