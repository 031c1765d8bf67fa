/*
 * Reads boolean switches from the hdm_appconfig settings entity.
 */
package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调配应用参数（hdm_appconfig，无配置时各项为否）
 */
public final class HdmAppConfigUtil {

    private HdmAppConfigUtil() {
    }

    /**
     * 是否启用评估任职资格管控：无任职资格时按岗位/标准岗位带出职等、职级方案
     */
    public static boolean getEvaluationJobIsCtr() {
        return getBoolean("evaluationjobisctr");
    }

    public static boolean getBoolean(String key) {
        // Queries only the requested field with no filter and uses the first row; when no row
        // exists the switch reads false.
        DynamicObject[] configs = new HRBaseServiceHelper("hdm_appconfig").query(key, null);
        return configs.length > 0 && configs[0].getBoolean(key);
    }
}
