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

    private AffactionConstants() {
    }
}
