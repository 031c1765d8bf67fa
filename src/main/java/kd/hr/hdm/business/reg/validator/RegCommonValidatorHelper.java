/*
 * Guards probation actions and answers each with a map from result: adding key events, starting
 * asks and exams, and urging or retracting ask and exam details. Status checks read the employee's
 * regularization status through RegProcessServiceHelper. Ask and exam start checks also check for
 * resignation through PersonnelChangeServiceHelper. Detail checks load one row by id from the ask
 * or exam details entity. The map always holds "validateResult" as "true" or "false", and holds
 * "msg" only when the check fails.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 试用期操作的公共校验，结果为 validateResult（"true"/"false"）与提示 msg
 */
public final class RegCommonValidatorHelper {

    /**
     * Holds no fields, so one eager instance serves all callers.
     */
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
        // Passes only when the status equals WAIT_REG; any other status, including null, fails
        // with this message.
        return result(RegBusinessStatusEnum.WAIT_REG.getCode().equals(RegProcessServiceHelper.getRegStatusByEmployee(
            employeeId)), ResManager.loadKDString("员工已发起转正，不可新增关键事件。", "RegCommonValidatorHelper_0",
                "hr-hdm-business"));
    }

    /**
     * 只可为待转正、转正中、待生效且未离职的员工发起转正问询
     */
    public Map<String, String> validateAskRegStatus(Long employeeId, IFormView view) {
        return validateRegStatus(employeeId, ResManager.loadKDString(
            "只可对转正状态为待转正/转正流程中/转正待生效的员工发起转正问询", "RegCommonValidatorHelper_1", "hr-hdm-business"));
    }

    /**
     * 只可为待转正、转正中、待生效且未离职的员工发起转正考评
     */
    public Map<String, String> validateExamRegStatus(Long employeeId, IFormView view) {
        return validateRegStatus(employeeId, ResManager.loadKDString(
            "只可对转正状态为待转正/转正流程中/转正待生效的员工发起转正考评", "RegCommonValidatorHelper_2", "hr-hdm-business"));
    }

    /**
     * 只可催办待反馈（已发出）的最新问询
     */
    public Map<String, String> validateUrgeAsk(Long detailsId, Long employeeId) {
        // Urging and retracting an ask share the same pending check and differ only in the
        // message.
        return validateDetailPending("hdm_regaskdetails", detailsId, ResManager.loadKDString("只可催办待反馈的问询。",
            "RegCommonValidatorHelper_3", "hr-hdm-business"));
    }

    public Map<String, String> validateRetractAsk(Long detailsId) {
        return validateDetailPending("hdm_regaskdetails", detailsId, ResManager.loadKDString("只可撤回待反馈的问询。",
            "RegCommonValidatorHelper_4", "hr-hdm-business"));
    }

    /**
     * 只可催办待反馈（已发出）的最新考评
     */
    public Map<String, String> validateUrgeExam(Long detailsId, Long employeeId) {
        // Same check as for asks, run against the exam details entity.
        return validateDetailPending("hdm_regexamdetails", detailsId, ResManager.loadKDString("只可催办待反馈的考评。",
            "RegCommonValidatorHelper_5", "hr-hdm-business"));
    }

    public Map<String, String> validateRetractExam(Long detailsId) {
        return validateDetailPending("hdm_regexamdetails", detailsId, ResManager.loadKDString("只可撤回待反馈的考评。",
            "RegCommonValidatorHelper_6", "hr-hdm-business"));
    }

    /**
     * Any status except ALREADY_REGED and REJECT_REG passes, including a null status, provided the
     * employee has not quit.
     */
    private Map<String, String> validateRegStatus(Long employeeId, String message) {
        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        boolean pass = !RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)
            && !RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)
            && !PersonnelChangeServiceHelper.isQuit(employeeId);
        return result(pass, message);
    }

    /**
     * 问询、考评明细（status 1020 为已发出待反馈）
     */
    private Map<String, String> validateDetailPending(String entity, Long detailsId, String message) {
        // A null detail fails the check. Otherwise the row must be flagged isnewest and have
        // status "1020".
        DynamicObject detail = new HRBaseServiceHelper(entity).queryOne("status,isnewest", detailsId);
        return result(detail != null && detail.getBoolean("isnewest") && "1020".equals(detail.getString("status")),
            message);
    }

    /**
     * The boolean is stored as text through String.valueOf; "msg" is added only for a failure.
     */
    private static Map<String, String> result(boolean pass, String message) {
        Map<String, String> result = new HashMap<>(2);
        result.put("validateResult", String.valueOf(pass));
        if (!pass) {
            result.put("msg", message);
        }
        return result;
    }
}
