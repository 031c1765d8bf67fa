/*
 * Holds the helper for the employee regularization-process entity. It also reads an employee's
 * regularization status from the trial-period record flagged as the current version.
 */
package kd.hr.hdm.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 员工的转正进程
 */
public final class RegProcessServiceHelper {

    /**
     * 员工的转正进程：转正、问询、考评状态
     */
    public static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regprocess");

    private RegProcessServiceHelper() {
    }

    /**
     * 员工当前试用期（hdm_trialperiod）的转正状态；没有或未填时为待转正
     */
    public static String getRegStatusByEmployee(Long employeeId) {
        DynamicObject trialPeriod = new HRBaseServiceHelper("hdm_trialperiod").queryOne("regstatus", new QFilter[] {
            new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        // A missing record, or a status that is blank after trimming, falls back to the
        // wait-for-regularization code. Otherwise the stored value is returned untrimmed.
        return trialPeriod == null || trialPeriod.getString("regstatus").trim().isEmpty()
            ? RegBusinessStatusEnum.WAIT_REG.getCode() : trialPeriod.getString("regstatus");
    }
}
