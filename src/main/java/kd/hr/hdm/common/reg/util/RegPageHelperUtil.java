/*
 * Holds the field list for querying batch bills together with each entry's status.
 */
package kd.hr.hdm.common.reg.util;

/**
 * 转正页面查询字段
 */
public final class RegPageHelperUtil {

    /**
     * 批量转正单：分录（转正单）的转正状态
     */
    public static final String BATCHQUERYFIELD = "id,entryentity,entryentity.regstatus";

    private RegPageHelperUtil() {
    }
}
