/*
 * Singleton access to hdm_transferapply. Bills are read by primary key, by filters, or by an id
 * list, and written back in one batch. All calls share the instance's HRBaseServiceHelper.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调配单仓储
 */
public final class TransferBillRepository {

    private static final TransferBillRepository INSTANCE = new TransferBillRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_transferapply");

    private TransferBillRepository() {
    }

    public static TransferBillRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return helper.queryOne(fields, pkId);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public DynamicObject[] query(String fields, List<Long> ids) {
        // The id list becomes a single in filter on id.
        return helper.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void update(List<DynamicObject> bills) {
        // The list is copied into an array so the helper updates all bills in one call.
        helper.update(bills.toArray(new DynamicObject[0]));
    }
}
