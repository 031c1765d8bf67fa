/*
 * Holds fixed change-operation ids, each with an older id and a new one that is 200000 higher,
 * e.g. 1070 and 201070; the two regularization ids are boxed Long, so compare them with equals.
 */
package kd.hr.hdm.common.constants;

/**
 * 变动操作
 */
public final class AffactionConstants {

    /**
     * 兼职
     */
    public static final long PART_AFFACTION = 1070L;

    /**
     * 兼职（新变动操作）
     */
    public static final long PART_AFFACTION_NEW = 201070L;

    /**
     * 兼职终止
     */
    public static final long PART_END_AFFACTION = 1080L;

    /**
     * 兼职终止（新变动操作）
     */
    public static final long PART_END_AFFACTION_NEW = 201080L;

    /**
     * 转正
     */
    public static final Long REG_AFFACTION = 1040L;

    /**
     * 转正（新变动操作）
     */
    public static final Long REG_AFFACTION_NEW = 201040L;

    private AffactionConstants() {
    }
}
