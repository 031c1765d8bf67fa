/*
 * When the row's source post pattern changes, shows bstposition for "0" and bposition for "1", and
 * copies a non-empty pattern to postpattern.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调动前任职方式字段变更：显示对应的调动前岗位字段，调动后任职方式默认与之相同
 *
 */
public class BPostpartternHandler extends EntryPropertyChangedHandler {

    private static final BPostpartternHandler bPostpartternHandler = new BPostpartternHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return bPostpartternHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            String bPostPattern = (String) newValue;
            // Any other value, null included, hides both fields.
            view.setVisible("0".equals(bPostPattern), "bstposition");
            view.setVisible("1".equals(bPostPattern), "bposition");
            // A null or empty pattern leaves postpattern as it was.
            if (bPostPattern != null && !bPostPattern.isEmpty()) {
                model.setValue("postpattern", bPostPattern, rowIndex);
            }
        };
    }
}
