/*
 * Clears the row's job level whenever its level scheme changes, and enables the level field only
 * while a scheme is set; one shared instance serves every row.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 职级方案字段变更：清空职级，有方案时职级可选
 *
 */
public class AJobLevelScmHandler extends EntryPropertyChangedHandler {

    private static final AJobLevelScmHandler aJobLevelScmHandler = new AJobLevelScmHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aJobLevelScmHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // Cleared whatever the new value is, so a level picked under another scheme cannot
            // stay.
            model.setValue("ajoblevel", null, rowIndex);
            view.setEnable(newValue != null, "ajoblevel");
        };
    }
}
