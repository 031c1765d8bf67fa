/*
 * Clears the row's job grade whenever its grade scheme changes, and enables the grade field only
 * while a scheme is set; one shared instance returns this consumer for every row.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 职等方案字段变更：清空职等，有方案时职等可选
 *
 */
public class AJobGradeScmHandler extends EntryPropertyChangedHandler {

    private static final AJobGradeScmHandler aJobGradeScmHandler = new AJobGradeScmHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aJobGradeScmHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // Cleared whatever the new value is, so a grade picked under another scheme cannot
            // stay.
            model.setValue("ajobgrade", null, rowIndex);
            view.setEnable(newValue != null, "ajobgrade");
        };
    }
}
