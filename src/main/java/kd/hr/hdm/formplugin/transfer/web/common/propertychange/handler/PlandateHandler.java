/*
 * Copies a changed planned transfer date into the operation date and the actual transfer date of
 * the same entry row, so all three dates stay equal after the user edits the plan date.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 计划调动日期字段变更
 *
 */
public class PlandateHandler extends EntryPropertyChangedHandler {

    /**
     * One shared, stateless instance returned by getInstance.
     */
    private static final PlandateHandler plandateHandler = new PlandateHandler();

    public static final EntryPropertyChangedHandler getInstance() {
        return plandateHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            //计划调动日期变化同步至操作日期和实际调动日期
            model.setValue("transferdate", newValue, rowIndex);
            model.setValue("realitydate", newValue, rowIndex);
        };
    }
}
