/*
 * Lists regularization categories through one shared instance that wraps a helper for
 * hdm_regcategory.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正分类仓储
 */
public final class RegCateGoryRepository {

    private static final RegCateGoryRepository INSTANCE = new RegCateGoryRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regcategory");

    private RegCateGoryRepository() {
    }

    public static RegCateGoryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] listRegCateGory(String fields, QFilter filter) {
        // The single filter is wrapped in an array. Callers supply the field list and the filter.
        return helper.query(fields, new QFilter[] {filter});
    }
}
