/*
 * When the row's job system organization changes, clears the evaluation job, both schemes and the
 * grade and level that depend on them. It then enables the evaluation job and both scheme fields
 * only when an organization is set.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 职位体系管理组织字段变更：清空评定职位、职等职级及其方案，有组织时开放方案
 *
 */
public class AJobOrgHandler extends EntryPropertyChangedHandler {

    private static final AJobOrgHandler aJobOrgHandler = new AJobOrgHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aJobOrgHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            for (String field : new String[] {"aevaluationjob", "ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel"}) {
                model.setValue(field, null, rowIndex);
            }
            // Grade and level are not re-enabled here; the grade and level scheme handlers enable
            // them once a scheme is chosen.
            view.setEnable(newValue != null, "aevaluationjob", "ajobgradescm", "ajoblevelscm");
        };
    }
}
