/*
 * When the row's target department changes, copies it to the actual department and, when
 * whetherWritrePlan allows, to the planned department. It also aligns the target company with the
 * department's company and clears any position or standard position whose admin org is not this
 * department.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入部门字段变更：带出调入公司，同步实际、计划部门，清空不属于该部门的岗位
 *
 */
public class AorgHandler extends EntryPropertyChangedHandler {

    private static final AorgHandler aorgHandler = new AorgHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aorgHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject aorg = (DynamicObject) newValue;
            model.setValue("arealityorg", aorg, rowIndex);
            if (whetherWritrePlan().apply(view, model, rowIndex)) {
                model.setValue("aplanorg", aorg, rowIndex);
            }
            DynamicObject aCompany = (DynamicObject) model.getValue("acompany", rowIndex);
            // The company is replaced only when the department has one and it differs from the
            // current target company; a cleared department leaves the company as it is.
            if (aorg != null && aorg.getDynamicObject("company") != null
                && (aCompany == null || aorg.getLong("company.id") != aCompany.getLong("id"))) {
                model.setValue("acompany", aorg.getDynamicObject("company"), rowIndex);
            }
            // 岗位、标准岗位须属于调入部门
            for (String positionField : new String[] {"aposition", "astposition"}) {
                DynamicObject position = (DynamicObject) model.getValue(positionField, rowIndex);
                // A cleared department clears both position fields if they are set.
                if (position != null && (aorg == null || position.getLong("adminorg.id") != aorg.getLong("id"))) {
                    model.setValue(positionField, null, rowIndex);
                }
            }
        };
    }
}
