/*
 * When the row's target country changes, clears the target work location if one is set and the new
 * country is empty or differs from the location's country.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入国家字段变更：清空不属于该国家的调入工作地
 *
 */
public class AcounytryHandler extends EntryPropertyChangedHandler {

    private static final AcounytryHandler acounytryHandler = new AcounytryHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return acounytryHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject country = (DynamicObject) newValue;
            DynamicObject baseLocation = (DynamicObject) model.getValue("abaselocation", rowIndex);
            // Example: a location whose country id is 10 stays when country 10 is chosen, and is
            // cleared for country 20 or for no country.
            if (baseLocation != null && (country == null || baseLocation.getLong("country.id") != country.getLong("id"))) {
                model.setValue("abaselocation", null, rowIndex);
            }
        };
    }
}
