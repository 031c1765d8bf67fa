/*
 * Singleton wrapper over one HRBaseServiceHelper for hdm_parttimeapplybill. It offers lookups by
 * primary key, by a single filter, by an id list, or by a filter array with optional ordering,
 * plus single and batch updates. Each method delegates directly to the helper.
 */
package kd.hr.hdm.business.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职申请单仓储
 */
public final class ParttimeApplyRepository {

    private static final ParttimeApplyRepository INSTANCE = new ParttimeApplyRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimeapplybill");

    private ParttimeApplyRepository() {
    }

    public static ParttimeApplyRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return helper.queryOne(fields, pkId);
    }

    /**
     * Returns one row matching the filter, with the given comma-separated fields.
     */
    public DynamicObject queryOneByFilter(String fields, QFilter filter) {
        return helper.queryOne(fields, filter);
    }

    public DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return helper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return helper.query(fields, filters, orderBy);
    }

    /**
     * Single bills go through updateOne and arrays through update, both on the same helper.
     */
    public void update(DynamicObject bill) {
        helper.updateOne(bill);
    }

    public void update(DynamicObject[] bills) {
        helper.update(bills);
    }
}
