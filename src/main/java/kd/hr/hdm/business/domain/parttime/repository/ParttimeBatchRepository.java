/*
 * Singleton data access for hdm_batchparttime bills. Every method forwards to one
 * HRBaseServiceHelper, created once together with the instance.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量兼职单仓储
 */
public final class ParttimeBatchRepository {

    private static final ParttimeBatchRepository INSTANCE = new ParttimeBatchRepository();

    /**
     * Shared by all callers through the single instance.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_batchparttime");

    private ParttimeBatchRepository() {
    }

    public static ParttimeBatchRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pkId) {
        // Here the caller picks the fields to read; load below takes no field list.
        return helper.queryOne(fields, pkId);
    }

    public DynamicObject load(Long pkId) {
        return helper.loadDynamicObject(pkId);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }
}
