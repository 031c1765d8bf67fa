/*
 * Runs when the person group field changes on an entry row and decides whether the actual direct
 * superior is filled in by the code or chosen by the user. A value of "0" sets the superior
 * channel to "0", locks the superior and then fills or clears it depending on whether the row has
 * a position. Any other value, including null, unlocks the superior and clears it so the user
 * picks it again.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 员工组所属字段变更后置处理
 *
 */
public class PersongroupfieldHandler extends EntryPropertyChangedHandler {

    /**
     * One shared instance serves every form; it holds no fields of its own, and each row's state
     * comes in through the consumer's view, model and row index.
     */
    private static final PersongroupfieldHandler persongroupfieldHandler = new PersongroupfieldHandler();

    public static final EntryPropertyChangedHandler getInstance() {
        return persongroupfieldHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // The value is read back from the model at this row rather than taken from newValue;
            // "0".equals is false for null, so an empty field goes to the unlock branch.
            Object personGroupField = model.getValue("persongroupfield", rowIndex);
            if ("0".equals(personGroupField)) {
                //员工组所属字段为“0”时，直接上级归属渠道置为“0”，并锁定实际直接上级
                model.setValue("superiorchannel", "0", rowIndex);
                view.setEnable(Boolean.FALSE, "arealitysuperior");
                //任职岗位有值时设置直接上级
                DynamicObject gwobj = (DynamicObject) model.getValue("aposition", rowIndex);
                if (null != gwobj) {
                    // Runs the inherited setSuperior consumer on the same row, after the channel
                    // has already been set to "0".
                    setSuperior().accept(view, model, rowIndex);
                } else {
                    //清空实际直接上级
                    model.setValue("arealitysuperior", null, rowIndex);
                }
            } else {
                // Unlocks the field before clearing it, so the user can fill it in by hand.
                view.setEnable(Boolean.TRUE, "arealitysuperior");
                model.setValue("arealitysuperior", null, rowIndex);
            }
        };
    }
}
