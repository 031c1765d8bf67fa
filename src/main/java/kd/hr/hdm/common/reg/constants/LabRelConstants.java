/*
 * Holds fixed category ids. The status classes and the file-type classes reuse the same values
 * 1010 and 1020, so compare them only within their own kind.
 */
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

    /**
     * 档案类型归属：员工档案
     */
    public static final Long FILE_TYPE_EMP = 1010L;

    /**
     * 档案类型归属：离职档案
     */
    public static final Long FILE_TYPE_QUIT = 1020L;

    private LabRelConstants() {
    }
}
