package kd.hr.hdm.business.reg;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询
 */
public final class RegAskServiceHelper {

    /**
     * 员工的征询结果
     */
    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskresult");

    private RegAskServiceHelper() {
    }
}
