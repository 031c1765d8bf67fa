/*
 * Handles a change of the transferdate field on an entry row. The consumer it returns has an empty
 * body, so such a change leaves the view and model untouched.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 操作日期字段变更
 *
 */
public class TransferdateHandler extends EntryPropertyChangedHandler {

    private static final TransferdateHandler transferdateHandler = new TransferdateHandler();

    public static final EntryPropertyChangedHandler getInstance() {
        return transferdateHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        // The consumer ignores view, model, row index and newValue.
        return (view, model, rowIndex) -> {
        };
    }
}
