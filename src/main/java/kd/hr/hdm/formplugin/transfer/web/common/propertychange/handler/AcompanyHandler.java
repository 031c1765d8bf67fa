/*
 * When the row's target company changes, applies the inherited setAcompany to the new value, then
 * clears the target department if it does not belong to the company that results.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入公司字段变更：校验并同步实际、计划公司，清空调入部门
 *
 */
public class AcompanyHandler extends EntryPropertyChangedHandler {

    private static final AcompanyHandler acompanyHandler = new AcompanyHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return acompanyHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            setAcompany(newValue).accept(view, model, rowIndex);
            // Both fields are read back from the model after setAcompany, so the check uses the
            // company that setAcompany stored, not newValue itself.
            DynamicObject aorg = (DynamicObject) model.getValue("aorg", rowIndex);
            DynamicObject aCompany = (DynamicObject) model.getValue("acompany", rowIndex);
            // 调入部门须属于调入公司
            if (aorg != null && (aCompany == null || aorg.getLong("company.id") != aCompany.getLong("id"))) {
                // Example: a department of company 10 is cleared when the company becomes 12 or is
                // emptied, and kept when it stays 10.
                model.setValue("aorg", null, rowIndex);
            }
        };
    }
}
