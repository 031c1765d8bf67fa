/*
 * Singleton access to hdm_parttimeendbill: find one bill by filter, create a blank one, and save.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职终止单仓储
 */
public final class ParttimeEndRepository {

    private static final ParttimeEndRepository INSTANCE = new ParttimeEndRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimeendbill");

    private ParttimeEndRepository() {
    }

    public static ParttimeEndRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOneByFilter(String fields, QFilter filter) {
        return helper.queryOne(fields, filter);
    }

    /**
     * The helper's save takes an array, so the bill is wrapped in a one-element array.
     */
    public void save(DynamicObject bill) {
        helper.save(new DynamicObject[] {bill});
    }

    /**
     * Returns a blank object of this entity for callers to fill before passing it to save.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }
}
