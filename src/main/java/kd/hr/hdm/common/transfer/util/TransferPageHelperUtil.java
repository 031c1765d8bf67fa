/*
 * Holds the field lists passed to queries of single and batch transfer bills; the batch list uses
 * the entryentity. prefix because person and status are read from each entry row rather than the
 * header.
 */
package kd.hr.hdm.common.transfer.util;

/**
 * 调配单查询字段
 */
public final class TransferPageHelperUtil {

    /**
     * 调配单查询字段
     */
    public static final String QUERYFIELD = "id,billno,person,ermanfile,originator,transferstatus,billstatus,"
            + "auditstatus,transferoutstatus,transferinstatus,createtime";

    /**
     * 批量调配单查询字段
     */
    public static final String BATCHQUERYFIELD = "id,billno,billstatus,auditstatus,entryentity.person,"
            + "entryentity.ermanfile,entryentity.transferstatus,entryentity.entrybillstatus,"
            + "entryentity.entryauditstatus";

    private TransferPageHelperUtil() {
    }
}
