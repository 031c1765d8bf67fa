/*
 * Gives the agree and disagree comments their fixed Long ids, 1010 and 1020.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正意见（hdm_regcomment）
 */
public enum RegCommentEnum {

    /**
     * 同意转正
     */
    AGREE(1010L),
    /**
     * 不同意转正（延期）
     */
    DISAGREE(1020L);

    private final Long id;

    RegCommentEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
