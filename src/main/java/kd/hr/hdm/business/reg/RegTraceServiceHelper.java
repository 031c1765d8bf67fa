/*
 * Holds the shared helper for trace records (hdm_regtrace) and checks whether an employee has any.
 * These records are written by RegDetailInfoHelper's reminders and displayed by RegTraceHelper.
 */
package kd.hr.hdm.business.reg;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 试用期跟踪记录（发出的问询、考评及其催办）
 */
public final class RegTraceServiceHelper {

    /**
     * 跟踪记录
     */
    public static final HRBaseServiceHelper TRACE_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regtrace");

    private RegTraceServiceHelper() {
    }

    public static boolean isExistTrace(Long employeeId) {
        return TRACE_SERVICE_HELPER.isExists(new QFilter("bemployee", "=", employeeId));
    }
}
