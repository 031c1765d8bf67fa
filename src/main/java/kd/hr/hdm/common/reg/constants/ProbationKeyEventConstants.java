/*
 * Holds the boxed Integer flags 1 and 0 that tell a page whether to show its add button.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 试用期关键事件页面的参数
 */
public final class ProbationKeyEventConstants {

    /**
     * 新增按钮可见
     */
    public static final Integer VISIBLE = 1;

    /**
     * 新增按钮不可见
     */
    public static final Integer INVISIBLE = 0;

    private ProbationKeyEventConstants() {
    }
}
