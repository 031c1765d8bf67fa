/*
 * Checks regularization bills before unsubmit, submit and similar events. Single and list checks
 * return a DataValidate; regApplyValidate returns a per-bill map of messages grouped by level.
 * regApplyValidate runs validate for each bill and collects its messages through a MessageSink
 * lambda. The lambda files each message under ERROR or WARNING and prefixes the person's name for
 * list operations. validate asks outside services for the labor relation status, for pending
 * resignations, for other in-process bills and for the entry-date rule, so each bill costs several
 * lookups.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.utils.DateUtils;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;

/**
 * 转正申请的校验
 */
public final class RegApplyValidatorHelper {

    /**
     * 不通过的提示
     */
    public static final String ERROR = "error";

    /**
     * 需用户确认的提示
     */
    public static final String WARNING = "warning";

    private RegApplyValidatorHelper() {
    }

    /**
     * 只可撤销已提交、审批中的单据
     */
    public static DataValidate<DynamicObject> validateUnsubmit(DynamicObject regBill) {
        DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(regBill);
        String billStatus = regBill.getString("billstatus");
        // Any status other than these two, including null, yields an error that names the current
        // status.
        if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
            && !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "billstatus",
                ResManager.loadKDString("只可撤销单据状态为已提交/审批中的单据，当前单据为%s，不可撤销",
                    "RegApplyValidatorHelper_0", "hr-hdm-business", RegBillStatusEnum.getName(billStatus)));
        }
        return dataValidate;
    }

    /**
     * 只可提交暂存、待重新提交的单据：有其他状态的单据时为错误（提示其单号）
     */
    public static DataValidate<List<DynamicObject>> validateRegApplyBillStatus(List<DynamicObject> regBills) {
        DataValidate<List<DynamicObject>> dataValidate = DataValidateBuilder.builderSinge(regBills);
        // Joins the billno of every bill whose status is neither TEMPSTORAGE nor WAITRESUBMIT with
        // "、". For example, one temp bill plus bills A2 and A3 in other states give "A2、A3". An
        // empty list gives an empty string.
        String billNos = regBills.stream().filter(regBill -> !Arrays.asList(RegBillStatusEnum.TEMPSTORAGE.getCode(),
            RegBillStatusEnum.WAITRESUBMIT.getCode()).contains(regBill.getString("billstatus")))
            .map(regBill -> regBill.getString("billno")).collect(Collectors.joining("、"));
        // One error covers the whole list rather than one per bill.
        if (!billNos.isEmpty()) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "billstatus",
                ResManager.loadKDString("只可提交单据状态为暂存或待重新提交的单据：%s", "RegApplyValidatorHelper_8",
                    "hr-hdm-business", billNos));
        }
        return dataValidate;
    }

    /**
     * 转正申请的校验：员工须在试用中、未在离职中、没有其他过程中的转正单，实际转正日期不早于入职日期，提前转正须早于预转正日期；
     * 晚于预转正日期的需确认。只含有提示的单据：单据ID -> 级别（error、warning） -> 提示
     *
     * @param eventSource 触发校验的事件
     * @param fromList 列表上的操作（提示带人员姓名）
     * @param validateUnique 校验员工没有其他过程中的转正单
     * @param validateBillStatus 校验单据为暂存或待重新提交
     */
    public static Map<Long, Map<String, List<ValidateContentDTO>>> regApplyValidate(List<DynamicObject> regBills,
        String eventSource, boolean fromList, boolean validateUnique, boolean validateBillStatus) {
        // Sized for every bill, but only bills that got at least one message are stored.
        Map<Long, Map<String, List<ValidateContentDTO>>> result = new HashMap<>(regBills.size());
        for (DynamicObject regBill : regBills) {
            // Messages only ever use the ERROR or WARNING level, hence capacity 2.
            Map<String, List<ValidateContentDTO>> messages = new HashMap<>(2);
            // For list operations each message reads "name: message", which shows whose bill it
            // is. Otherwise the prefix is empty.
            String prefix = fromList ? regBill.getString("person.name") + ": " : "";
            // computeIfAbsent creates a level's list on its first message, so a level never
            // appears with an empty list.
            validate(regBill, validateUnique, validateBillStatus, (level, key, content) -> messages
                .computeIfAbsent(level, item -> new ArrayList<>()).add(new ValidateContentDTO(key, prefix + content)));
            // A bill with only warnings is still included, so callers must check the levels and
            // not just whether the id is present.
            if (!messages.isEmpty()) {
                result.put(regBill.getLong("id"), messages);
            }
        }
        return result;
    }

    /**
     * Lets validate report without knowing how messages are stored. The level is ERROR or WARNING,
     * and the key names the failing check.
     */
    private interface MessageSink {
        void add(String level, String key, String content);
    }

    /**
     * Checks report independently, so one bill can collect several errors. Only the two date-order
     * checks are skipped, and only when a date is missing.
     */
    private static void validate(DynamicObject regBill, boolean validateUnique, boolean validateBillStatus,
        MessageSink sink) {
        if (validateBillStatus && !Arrays.asList(RegBillStatusEnum.TEMPSTORAGE.getCode(),
            RegBillStatusEnum.WAITRESUBMIT.getCode()).contains(regBill.getString("billstatus"))) {
            sink.add(ERROR, "billstatus", ResManager.loadKDString("只可提交单据状态为暂存或待重新提交的单据。",
                "RegApplyValidatorHelper_1", "hr-hdm-business"));
        }
        long employeeId = regBill.getLong("bemployee.id");
        // The employee's labor relation status class must equal PROBATION; any other value,
        // including null, is an error.
        if (!LabRelConstants.PROBATION.equals(RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId))) {
            sink.add(ERROR, "laborrelstatus", ResManager.loadKDString("非试用状态的员工不允许发起转正申请",
                "RegApplyValidatorHelper_2", "hr-hdm-business"));
        }
        if (IPersonAboutService.getInstance().isExistQuiting(regBill.getDynamicObject("ermanfile"))) {
            sink.add(ERROR, "quit", ResManager.loadKDString("正在离职中的员工不允许发起转正申请",
                "RegApplyValidatorHelper_3", "hr-hdm-business"));
        }
        // Bills with the bill's own id are ignored, so checking a bill that is already in process
        // does not flag it against itself. Only other bills for the same employee count.
        if (validateUnique && Arrays.stream(IRegBillService.getInstance().queryBillInProcess(
            Collections.singletonList(employeeId), "id,billno")).anyMatch(other -> other.getLong("id") != regBill.getLong("id"))) {
            sink.add(ERROR, "unique", ResManager.loadKDString("该员工已有过程中的转正申请，不可重复发起。",
                "RegApplyValidatorHelper_4", "hr-hdm-business"));
        }
        Date effectDate = regBill.getDate("effectdate");
        Date preDate = regBill.getDate("preactualdate");
        // The map is immutable, but its ERROR list is not, so the service can add to it. When the
        // service returns true, the first entry in that list becomes the effectdate error.
        Map<String, List<String>> dateErrors = Collections.singletonMap(ERROR, new ArrayList<>());
        if (IRegBillService.getInstance().doValidateEffectDateAfterEntryDate(regBill, dateErrors,
            RegBillServiceEnum.ERROR)) {
            sink.add(ERROR, "effectdate", dateErrors.get(ERROR).get(0));
        }
        // A missing effect date or pre date skips only the in-advance and late checks; errors
        // already reported stay.
        if (effectDate == null || preDate == null) {
            return;
        }
        // Early means on an earlier calendar day. An effect date in the afternoon and a pre date
        // in the morning of the same day are the same day, so that is not early.
        boolean early = effectDate.before(preDate) && !DateUtils.isSameDay(effectDate, preDate);
        // For the INADVANCE category, an effect date on or after the pre date's day is an error.
        if (RegCategoryEnum.INADVANCE.getId().equals(regBill.getLong("regcategory.id")) && !early) {
            sink.add(ERROR, "regcategory", ResManager.loadKDString("提前转正下，实际转正日期需早于预转正日期。",
                "RegApplyValidatorHelper_6", "hr-hdm-business"));
        }
        // Only for an AGREE comment with an effect date on a later day than the pre date. This is
        // a WARNING, so the caller can let the user go on.
        if (RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id")) && effectDate.after(preDate)
            && !DateUtils.isSameDay(effectDate, preDate)) {
            sink.add(WARNING, "latereg", ResManager.loadKDString("实际转正日期晚于预转正日期，可能会有用工风险，是否继续？",
                "RegApplyValidatorHelper_7", "hr-hdm-business"));
        }
    }
}
