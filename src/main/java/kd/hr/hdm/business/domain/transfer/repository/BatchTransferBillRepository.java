/*
 * Thin singleton access to the hdm_transferbatch entity. Every method delegates to one static
 * HRBaseServiceHelper, which getServiceHelper also exposes to callers that need the helper itself.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量调配单仓储
 */
public final class BatchTransferBillRepository {

    private static final BatchTransferBillRepository INSTANCE = new BatchTransferBillRepository();

    /**
     * Static, so getServiceHelper works without the instance and all callers share one helper.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hdm_transferbatch");

    private BatchTransferBillRepository() {
    }

    public static BatchTransferBillRepository getInstance() {
        return INSTANCE;
    }

    public static HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return HELPER.queryOne(fields, pkId);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return HELPER.query(fields, filters);
    }

    public void update(DynamicObject bill) {
        // Updates one bill per call.
        HELPER.updateOne(bill);
    }
}
