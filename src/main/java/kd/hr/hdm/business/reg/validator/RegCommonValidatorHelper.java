package kd.hr.hdm.business.reg.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 试用期操作的公共校验，结果为 validateResult（"true"/"false"）与提示 msg
 */
public final class RegCommonValidatorHelper {

    private static final RegCommonValidatorHelper INSTANCE = new RegCommonValidatorHelper();

    private RegCommonValidatorHelper() {
    }

    public static RegCommonValidatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * HR只可为待转正的员工新增关键事件
     */
    public Map<String, String> validateKeyEvent(long employeeId) {
        Map<String, String> result = new HashMap<>(2);
        boolean waiting = RegBusinessStatusEnum.WAIT_REG.getCode().equals(
            RegProcessServiceHelper.getRegStatusByEmployee(employeeId));
        result.put("validateResult", String.valueOf(waiting));
        if (!waiting) {
            result.put("msg", ResManager.loadKDString("员工已发起转正，不可新增关键事件。", "RegCommonValidatorHelper_0",
                "hr-hdm-business"));
        }
        return result;
    }
}
