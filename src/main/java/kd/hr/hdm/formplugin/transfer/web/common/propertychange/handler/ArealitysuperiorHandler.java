/*
 * Rejects a new actual direct superior when the selected set includes the transferred person: it
 * shows an error and clears the whole field.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 实际直接上级字段变更：直接上级不能是调动人员本人
 *
 */
public class ArealitysuperiorHandler extends EntryPropertyChangedHandler {

    private static final ArealitysuperiorHandler arealitysuperiorHandler = new ArealitysuperiorHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return arealitysuperiorHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject person = (DynamicObject) model.getValue("person", rowIndex);
            // A row with no person gives id 0, which is then compared with each selected superior.
            long personId = person == null ? 0L : person.getLong("id");
            // The value is a multi-select collection, and each element's fbasedataid.id is a
            // selected person; a value of any other type skips the check.
            if (newValue instanceof DynamicObjectCollection && ((DynamicObjectCollection) newValue).stream()
                .anyMatch(superior -> superior.getLong("fbasedataid.id") == personId)) {
                view.showErrorNotification(ResManager.loadKDString("直接上级不能是调动人员本人。", "ArealitysuperiorHandler_0",
                    "hr-hdm-formplugin", new Object[0]));
                model.setValue("arealitysuperior", null, rowIndex);
            }
        };
    }
}
