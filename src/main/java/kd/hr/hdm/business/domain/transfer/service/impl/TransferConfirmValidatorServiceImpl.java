/*
 * Supplies two checks used when confirming arrival on a transfer bill: a lookup of per-side
 * developer field settings, and a predicate that rejects employees who have already left. The
 * settings are read directly from the hdm_transferdevconfig table. The predicate records a failure
 * in the DataDiv's validator context instead of throwing.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;

/**
 * 调配确认校验服务实现：开发配置取自 hdm_transferdevconfig
 */
public class TransferConfirmValidatorServiceImpl implements ITransferConfirmValidatorService {

    public static final TransferConfirmValidatorServiceImpl INSTANCE = new TransferConfirmValidatorServiceImpl();

    @Override
    public Map<String, Boolean> getDevConfigFields(String side) {
        // Maps each fieldkey to its enable flag for rows of the given side. An unknown side yields
        // an empty map. When two rows share a fieldkey, the one read later overwrites the earlier.
        Map<String, Boolean> fields = new HashMap<>(16);
        for (DynamicObject config : new HRBaseServiceHelper("hdm_transferdevconfig")
                .query("fieldkey,enable", new QFilter[]{new QFilter("side", "=", side)})) {
            fields.put(config.getString("fieldkey"), config.getBoolean("enable"));
        }
        return fields;
    }

    @Override
    public Predicate<DataDiv> quitValidate() {
        return dataDiv -> {
            DynamicObject employee = dataDiv.getDynamicObject().getDynamicObject("bemployee");
            Date quitDate = employee == null ? null : employee.getDate("quitdate");
            // A quit date at or before the current moment fails: a date of yesterday fails and a
            // date of tomorrow passes. A missing employee or quit date passes.
            if (quitDate != null && !quitDate.after(new Date())) {
                dataDiv.getValidatorContext().addValidateResult("quit", ResManager.loadKDString(
                        "%s已离职，不能确认到岗。", "TransferConfirmValidatorServiceImpl_0", "hr-hdm-business",
                        employee.getString("name")));
                return false;
            }
            return true;
        };
    }
}
