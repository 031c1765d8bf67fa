/*
 * When the row's appointment document number changes, clears the linked appointment-removal
 * relation. If a number is entered and SihcConfigUtil.enableSihc() is true, it then looks up the
 * relation for that number and the source employee. Depending on needConfirmAppointmentWritten, it
 * either links the relation at once or stores its id in the page cache and opens an OK/Cancel
 * confirm with callback key appdispatchnum.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.common.SihcConfigUtil;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 任（免）职文号字段变更：关联员工该文号的任免关系，需确认时弹框，确认结果在单据插件的 appdispatchnum 回调中处理
 *
 */
public class AppDispatchNumHandler extends EntryPropertyChangedHandler {

    private static final AppDispatchNumHandler appDispatchNumHandler = new AppDispatchNumHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return appDispatchNumHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            //置空关联的免职关系,先置空，再根据场景设入值
            model.setValue("appremoverel", null, rowIndex);
            // A blank number, or enableSihc returning false, stops right after the clear and
            // leaves no relation linked.
            if (HRStringUtils.isEmpty((String) newValue) || !SihcConfigUtil.enableSihc()) {
                return;
            }
            DynamicObject employee = (DynamicObject) model.getValue("bemployee", rowIndex);
            // A row with no employee passes id 0 to the lookup.
            long employeeId = employee == null ? 0L : employee.getLong("id");
            DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance()
                .getAppointRemoveRelObj((String) newValue, employeeId);
            if (HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                return;
            }
            long appRemRelId = appointRemoveRelObj.getLong("id");
            if (ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten()) {
                // These two page cache entries are what the later appdispatchnum confirm callback
                // has to work with; the relation id is stored as a string.
                view.getPageCache().put("prop_change_save", "1");
                view.getPageCache().put("appremoverel", String.valueOf(appRemRelId));
                String tipContent = ParttimeServiceHelper.getAppDispatchNumChangeTip(appointRemoveRelObj,
                    model.getDataEntity());
                view.showConfirm(tipContent, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("appdispatchnum"));
            } else {
                // When no confirmation is needed, the relation id is written to the row directly.
                model.setValue("appremoverel", appRemRelId, rowIndex);
            }
        };
    }
}
