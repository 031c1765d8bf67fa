/*
 * Holds the checks run when a part-time bill is saved or submitted. Most are predicates over a
 * DataValidate that wraps the bill. The error checks append a localized message to the wrapper's
 * error list and return false. The transfer cross-check writes to the warning list instead, so the
 * user can confirm it. mustValidOp decides whether checks run at all for an operation key: they
 * are skipped once the caller flags that the operation is being re-run after a warning was
 * confirmed. The predicates share no state, so callers may chain them in any order.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 兼职单保存、提交的校验。不通过的记为错误，只需确认的记为警告
 */
public final class ParttimeValidateHelper {

    /**
     * 可编辑（暂存、待重新提交）的单据状态
     */
    public static final Predicate<String> validateBillStatus = billStatus -> "A".equals(billStatus)
        || "G".equals(billStatus);

    /**
     * 兼职人员已离职（离职日期不晚于今天）
     */
    public static final Predicate<DataValidate<DynamicObject>> quitValidate = dataValidate -> {
        // A missing quit date passes. Otherwise the date must be strictly after the current
        // instant, so a quit date equal to now or earlier fails.
        Date quitDate = dataValidate.getData().getDate("partperson.employee.quitdate");
        return pass(dataValidate, quitDate == null || quitDate.after(new Date()),
            ResManager.loadKDString("兼职人员已离职。", "ParttimeValidateHelper_0", "hr-hdm-business"));
    };

    /**
     * 所选档案须仍为人员的主任职档案
     */
    public static final Predicate<DataValidate<DynamicObject>> ermanfFileChangeValidate = dataValidate -> {
        DynamicObject bill = dataValidate.getData();
        // Looks up the person's current primary employment file and requires its id to equal the
        // file the bill points at. A person with no primary file also fails, because primary is
        // then null.
        DynamicObject primary = HRServiceUtil.getPrimaryErmanFile(bill.getLong("partperson.person.id"));
        return pass(dataValidate, primary != null && primary.getLong("id") == bill.getLong("partperson.id"),
            ResManager.loadKDString("人员的主任职档案已变更，请重新选择兼职人员。", "ParttimeValidateHelper_1",
                "hr-hdm-business"));
    };

    /**
     * 同一人员不能另有进行中的兼职申请
     */
    public static final Predicate<DataValidate<DynamicObject>> singleCheckRepeat = dataValidate -> {
        DynamicObject bill = dataValidate.getData();
        // Finds other bills for the same part-time file. It excludes this bill by id, bills in
        // status E or F, and part-time status 1. Any row left counts as a conflict.
        DynamicObject[] others = ParttimeApplyRepository.getInstance().query("billno", new QFilter[] {
            new QFilter("partperson", "=", bill.getLong("partperson.id")), new QFilter("id", "!=", bill.getLong("id")),
            new QFilter("billstatus", "not in", Arrays.asList("E", "F")), new QFilter("parttimestatus", "!=", "1")});
        // Only the first conflicting bill number goes into the message. The ternary avoids
        // indexing an empty array when the check passes.
        return pass(dataValidate, others.length == 0, ResManager.loadKDString("该人员已有进行中的兼职申请%s。",
            "ParttimeValidateHelper_2", "hr-hdm-business", others.length == 0 ? "" : others[0].getString("billno")));
    };

    /**
     * 人员另有进行中的调配单时请用户确认
     */
    public static final Predicate<DataValidate<DynamicObject>> crossValidate = dataValidate -> {
        // Keyed on the bill's person rather than the part-time file. It writes a warning, not an
        // error, so the caller can ask the user to confirm and re-run.
        DynamicObject[] transfers = TransferBillRepository.getInstance().query("billno", new QFilter[] {
            new QFilter("person", "=", dataValidate.getData().getLong("person.id")),
            new QFilter("transferstatus", "not in", Arrays.asList("2", "3")), new QFilter("billstatus", "!=", "F")});
        if (transfers.length > 0) {
            dataValidate.getWarnings().add(ResManager.loadKDString("该人员另有进行中的调配单%s，是否继续？",
                "ParttimeValidateHelper_3", "hr-hdm-business", transfers[0].getString("billno")));
            // Returns false so the caller stops and shows the warning, while the error list stays
            // untouched.
            return false;
        }
        return true;
    };

    /**
     * Operation keys that trigger validation. Any other key skips it.
     */
    private static final List<String> VALIDATE_OPERATIONS = Arrays.asList("save", "submit", "submiteffect");

    private ParttimeValidateHelper() {
    }

    /**
     * 保存、提交、提交并生效要校验，用户确认警告后重新执行的除外
     */
    public static boolean mustValidOp(OperateOption option, String operateKey) {
        // Example: for operateKey submit with an option variable named submit holding the string
        // true, this returns false, so the re-run after confirmation skips the checks. Without
        // that variable it returns true.
        return VALIDATE_OPERATIONS.contains(operateKey) && !getCallbackCheckFlag(option, operateKey);
    }

    /**
     * 是否为用户确认警告后重新执行的操作
     */
    public static boolean getCallbackCheckFlag(OperateOption option, String operateKey) {
        // The confirmation flag is stored in the option under the operation key itself and must be
        // exactly the string true. Any other value, or an absent variable, counts as not
        // confirmed.
        return option.containsVariable(operateKey) && "true".equals(option.getVariableValue(operateKey));
    }

    /**
     * 只有暂存的单据可提交并生效
     */
    public static boolean illegalSubmitEffect(String operateKey, DynamicObject bill) {
        // Operation keys other than submiteffect are never illegal here. For submiteffect, any
        // bill status other than A is rejected.
        return "submiteffect".equals(operateKey) && !"A".equals(bill.getString("billstatus"));
    }

    /**
     * Shared by the error checks. It records the message only on failure and hands back the same
     * boolean, so a predicate can return it directly.
     */
    private static boolean pass(DataValidate<DynamicObject> dataValidate, boolean valid, String error) {
        if (!valid) {
            dataValidate.getErrors().add(error);
        }
        return valid;
    }
}
