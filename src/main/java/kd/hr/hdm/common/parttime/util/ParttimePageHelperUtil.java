/*
 * Holds the comma-separated field list used to query batch bills together with each entry's
 * status.
 */
package kd.hr.hdm.common.parttime.util;

/**
 * 兼职页面查询字段
 */
public final class ParttimePageHelperUtil {

    /**
     * 批量兼职单：分录（兼职单）的兼职状态
     */
    public static final String BATCHQUERYFIELD = "id,entryentity,entryentity.parttimestatus";

    private ParttimePageHelperUtil() {
    }
}
