/*
 * Singleton access to the hdm_batchregbill entity. Each method forwards to one HRBaseServiceHelper
 * that is created once for that entity and shared by all callers.
 */
package kd.hr.hdm.business.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量转正单仓储
 */
public final class BatchRegRepository {

    private static final BatchRegRepository INSTANCE = new BatchRegRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_batchregbill");

    private BatchRegRepository() {
    }

    public static BatchRegRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return helper.queryOne(fields, pkId);
    }

    /**
     * Selects rows whose id is in ids. fields is a comma-separated field list passed through
     * unchanged.
     */
    public DynamicObject[] queryByIds(String fields, Collection<Long> ids) {
        return helper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public void update(DynamicObject[] bills) {
        helper.update(bills);
    }
}
