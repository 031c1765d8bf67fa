package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量调配单仓储
 */
public final class TransferBatchRepository {

    private static final TransferBatchRepository INSTANCE = new TransferBatchRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_transferbatch");

    private TransferBatchRepository() {
    }

    public static TransferBatchRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return helper.queryOne(fields, pkId);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public void update(DynamicObject bill) {
        helper.updateOne(bill);
    }
}
