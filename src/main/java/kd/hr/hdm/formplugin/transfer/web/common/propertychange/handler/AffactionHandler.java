/*
 * When the row's change action is set, runs the inherited setEnable and then adjusts the target
 * company by the action id. Clearing the action returns before any of this runs.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 变动操作字段变更：开放调入字段，公司内调动时调入公司取调出公司
 *
 */
public class AffactionHandler extends EntryPropertyChangedHandler {

    private static final AffactionHandler affactionHandler = new AffactionHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return affactionHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject affaction = (DynamicObject) newValue;
            if (affaction == null) {
                return;
            }
            setEnable().accept(view, model, rowIndex);
            long affactionId = affaction.getLong("id");
            // Each branch matches two ids; any other action gets only setEnable.
            if (1050L == affactionId || 201050L == affactionId) {
                // 调动后公司取调动前公司，调动后行政组织置空
                model.setValue("acompany", model.getValue("bcompany", rowIndex), rowIndex);
                // The target department is cleared because the target company was just replaced
                // with the source company.
                model.setValue("aorg", null, rowIndex);
            } else if (1060L == affactionId || 201060L == affactionId) {
                // 跨公司调动：调入公司不能是调出公司
                DynamicObject aCompany = (DynamicObject) model.getValue("acompany", rowIndex);
                // Compares ids only when both companies are set. Example: source and target both
                // company 10 clears the target; a target of 12 is kept; if either company is
                // unset, nothing changes.
                if (aCompany != null && model.getValue("bcompany", rowIndex) != null
                    && aCompany.getLong("id") == ((DynamicObject) model.getValue("bcompany", rowIndex)).getLong("id")) {
                    model.setValue("acompany", null, rowIndex);
                }
            }
        };
    }
}
