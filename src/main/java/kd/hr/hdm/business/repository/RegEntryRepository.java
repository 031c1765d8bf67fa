/*
 * Singleton over hdm_regbasebill, the same entity RegApplyRepository reads, that only creates
 * blank bill objects for callers to fill.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量转正分录（转正单）仓储
 */
public final class RegEntryRepository {

    private static final RegEntryRepository INSTANCE = new RegEntryRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regbasebill");

    private RegEntryRepository() {
    }

    public static RegEntryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }
}
