/*
 * Keeps shared part-time file constants; the date list is fixed-size, since Arrays.asList rejects
 * add and remove.
 */
package kd.hr.hdm.common.parttime.constants;

import java.util.Arrays;
import java.util.List;

/**
 * 兼职档案常量
 */
public final class ParttimeErmanFileConstants {

    /**
     * 表示“无结束日期”的日期，显示为空
     */
    public static final List<String> FILTER_DATES = Arrays.asList("2999-12-31", "9999-12-31");

    private ParttimeErmanFileConstants() {
    }
}
