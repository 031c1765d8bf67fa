package kd.hr.hdm.business.reg;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考核（评估）
 */
public final class RegExamServiceHelper {

    /**
     * 员工的考核结果
     */
    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regexamresult");

    private RegExamServiceHelper() {
    }
}
