package kd.hr.hdm.common.reg.constants;

/**
 * 用工关系状态分类（hbss_laborrelstatus.labrelstatuscls）
 */
public final class LabRelConstants {

    /**
     * 试用
     */
    public static final Long PROBATION = 1010L;

    /**
     * 正式在职
     */
    public static final Long ON_ZHT_JOB = 1020L;

    /**
     * 离职
     */
    public static final Long QUIT = 1030L;

    private LabRelConstants() {
    }
}
