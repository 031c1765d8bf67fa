/*
 * When the row's target work location changes, copies it to the actual location, copies it to the
 * planned location when the inherited whetherWritrePlan check allows, and fills the country from
 * the location.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入工作地字段变更：同步实际、计划工作地，带出国家
 *
 */
public class AbaseLocationHandler extends EntryPropertyChangedHandler {

    private static final AbaseLocationHandler abaseLocationHandler = new AbaseLocationHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return abaseLocationHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject baseLocation = (DynamicObject) newValue;
            model.setValue("arealitybaselocation", baseLocation, rowIndex);
            // The planned field is written only when whetherWritrePlan returns true for this row;
            // otherwise it keeps its current value.
            if (whetherWritrePlan().apply(view, model, rowIndex)) {
                model.setValue("aplanbaselocation", baseLocation, rowIndex);
            }
            // A cleared location leaves the country as it is rather than blanking it.
            if (baseLocation != null) {
                model.setValue("acountry", baseLocation.getDynamicObject("country"), rowIndex);
            }
        };
    }
}
