package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;

/**
 * 调配确认校验服务实现：开发配置取自 hdm_transferdevconfig
 */
public class TransferConfirmValidatorServiceImpl implements ITransferConfirmValidatorService {

    public static final TransferConfirmValidatorServiceImpl INSTANCE = new TransferConfirmValidatorServiceImpl();

    @Override
    public Map<String, Boolean> getDevConfigFields(String side) {
        Map<String, Boolean> fields = new HashMap<>(16);
        for (DynamicObject config : new HRBaseServiceHelper("hdm_transferdevconfig")
                .query("fieldkey,enable", new QFilter[]{new QFilter("side", "=", side)})) {
            fields.put(config.getString("fieldkey"), config.getBoolean("enable"));
        }
        return fields;
    }
}
