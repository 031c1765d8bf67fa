/*
 * Singleton reader for hbss_laborrelstatus; queryAll passes an empty filter array, which puts no
 * condition on the rows it reads.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 用工关系状态仓储
 */
public final class LaborrelstatusRepository {

    private static final LaborrelstatusRepository INSTANCE = new LaborrelstatusRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_laborrelstatus");

    private LaborrelstatusRepository() {
    }

    public static LaborrelstatusRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryAll(String fields) {
        return helper.query(fields, new QFilter[0]);
    }
}
