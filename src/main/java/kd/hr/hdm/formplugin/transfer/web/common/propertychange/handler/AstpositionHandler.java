/*
 * When the row's target standard position changes, mirrors it to the actual standard position and,
 * when whetherWritrePlan allows, to the planned one. It then runs the inherited setStPositionJob
 * from astposition to ajob.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入标准岗位字段变更：同步实际、计划标准岗位，带出任职资格
 *
 */
public class AstpositionHandler extends EntryPropertyChangedHandler {

    private static final AstpositionHandler astpositionHandler = new AstpositionHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return astpositionHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // The raw new value is written, so clearing the standard position also clears the
            // actual one.
            model.setValue("arealitystposition", newValue, rowIndex);
            if (whetherWritrePlan().apply(view, model, rowIndex)) {
                model.setValue("aplanstposition", newValue, rowIndex);
            }
            setStPositionJob("astposition", "ajob").accept(view, model, rowIndex);
        };
    }
}
