/*
 * When the row's target position changes, copies it to the actual and possibly the planned
 * position, and sets the department from the position's admin org. It then runs the inherited
 * setPositionJob from aposition to ajob, and setSuperior when superiorchannel is "0".
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入岗位字段变更：同步实际、计划岗位，带出调入部门、任职资格和直接上级
 *
 */
public class ApoistionHandler extends EntryPropertyChangedHandler {

    private static final ApoistionHandler apoistionHandler = new ApoistionHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return apoistionHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject position = (DynamicObject) newValue;
            // The actual position always follows the new value, null included.
            model.setValue("arealityposition", position, rowIndex);
            if (whetherWritrePlan().apply(view, model, rowIndex)) {
                model.setValue("aplanposition", position, rowIndex);
            }
            if (position != null && position.getDynamicObject("adminorg") != null) {
                // A cleared position, or one without an admin org, leaves the department
                // unchanged.
                model.setValue("aorg", position.getDynamicObject("adminorg"), rowIndex);
            }
            setPositionJob("aposition", "ajob").accept(view, model, rowIndex);
            // 直接上级归属渠道为“0”时按汇报规则带出直接上级
            if ("0".equals(model.getValue("superiorchannel", rowIndex))) {
                setSuperior().accept(view, model, rowIndex);
            }
        };
    }
}
