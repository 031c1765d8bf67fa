/*
 * Finds the default regularization evaluation template (hdm_regtestmodel) through one shared
 * instance and its own helper.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考评模板仓储
 */
public final class RegExamTemplateRepository {

    private static final RegExamTemplateRepository INSTANCE = new RegExamTemplateRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regtestmodel");

    private RegExamTemplateRepository() {
    }

    public static RegExamTemplateRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 默认考评模板；没有时为 null
     */
    public DynamicObject queryDefaultTemplate() {
        // Only id, name and calculatetype are loaded. If several templates are flagged default,
        // the choice between them is not made here.
        return helper.queryOne("id,name,calculatetype", new QFilter("isdefault", "=", Boolean.TRUE));
    }
}
