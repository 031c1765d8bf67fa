/*
 * Thin repository over the regularization base bill entity (hdm_regbasebill). One shared instance
 * wraps a single HRBaseServiceHelper and forwards lookups, queries and updates to it unchanged.
 * The one exception is the ordered single lookup, which queries all matches and keeps the first.
 */
package kd.hr.hdm.business.reg.domain.repository.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单仓储
 */
public final class HDMRegBaseBillRepository {

    private static final HDMRegBaseBillRepository INSTANCE = new HDMRegBaseBillRepository();

    /**
     * One helper serves the repository's whole lifetime and is shared by every caller of the
     * instance.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regbasebill");

    private HDMRegBaseBillRepository() {
    }

    public static HDMRegBaseBillRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        return helper.queryOne(fields, pkId);
    }

    public DynamicObject queryOne(Object pkId) {
        return helper.queryOne(pkId);
    }

    /**
     * 按顺序的第一张；没有时为 null
     */
    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        // All matching rows are loaded and only the first is kept, so the filters and the order
        // decide which bill that is.
        DynamicObject[] bills = query(fields, filters, orderBy);
        // An empty result gives null rather than an exception.
        return bills.length == 0 ? null : bills[0];
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return helper.queryOne(fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return helper.query(fields, filters, orderBy);
    }

    public void update(DynamicObject[] bills) {
        helper.update(bills);
    }

    public void updateOne(DynamicObject bill) {
        helper.updateOne(bill);
    }
}
