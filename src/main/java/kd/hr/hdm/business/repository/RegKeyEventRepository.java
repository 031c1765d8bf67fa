/*
 * Singleton over hdm_regevent offering an existence check and an ordered query. Both pass their
 * arguments straight to one HRBaseServiceHelper.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 试用期关键事件仓储
 */
public final class RegKeyEventRepository {

    private static final RegKeyEventRepository INSTANCE = new RegKeyEventRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regevent");

    private RegKeyEventRepository() {
    }

    public static RegKeyEventRepository getInstance() {
        return INSTANCE;
    }

    public boolean isExists(QFilter[] filters) {
        return helper.isExists(filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return helper.query(fields, filters, orderBy);
    }
}
