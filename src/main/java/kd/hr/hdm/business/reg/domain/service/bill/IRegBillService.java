/*
 * Holds the regularization bill rules shared by forms and operations. These rules decide which
 * bills may be terminated, deleted or withdrawn, and they cover batch termination and a set of
 * submit checks. Each check writes a message into a caller-supplied map keyed by a
 * RegBillServiceEnum code and returns whether it fired, so a caller can run several checks and
 * then read the ERROR and WARNING lists. doBatchTerminateProcess does not call terminateValidate
 * itself, so the caller must filter bills first. No state is kept between calls.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 转正单服务
 */
public interface IRegBillService {

    /**
     * 可终止的转正状态：转正中、待生效
     */
    List<String> TERMINABLE_REG_STATUS = Arrays.asList(RegBusinessStatusEnum.REG_IN_PROCESS.getCode(),
        RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode());

    /**
     * 流程在途的单据状态：已提交、审批中、待重新提交
     */
    List<String> IN_PROCESS_BILL_STATUS = Arrays.asList(RegBillStatusEnum.ALREADYSUBMIT.getCode(),
        RegBillStatusEnum.APPROVING.getCode(), RegBillStatusEnum.WAITRESUBMIT.getCode());

    /**
     * Returns a fresh anonymous implementation on each call; all behaviour comes from default
     * methods without fields, so any instance acts the same.
     */
    static IRegBillService getInstance() {
        return new IRegBillService() {
        };
    }

    /**
     * 单据可否终止：已提交（不是暂存、审批不通过、已废弃）且转正中或待生效
     */
    default boolean terminateValidate(DynamicObject regBill) {
        // A bill passes only if its bill status is not TEMPSTORAGE, APPROVEREJECTED or ABANDONED
        // and its regstatus is in TERMINABLE_REG_STATUS; an approved bill pending effect passes, a
        // draft never does.
        return !Arrays.asList(RegBillStatusEnum.TEMPSTORAGE.getCode(), RegBillStatusEnum.APPROVEREJECTED.getCode(),
            RegBillStatusEnum.ABANDONED.getCode()).contains(regBill.getString("billstatus"))
            && TERMINABLE_REG_STATUS.contains(regBill.getString("regstatus"));
    }

    /**
     * 不可终止的单据，按转正状态：转正状态 -> 单据ID；都可终止时为空
     */
    default Map<String, List<Long>> terminateBatchValidate(DynamicObject[] regBills) {
        // Keeps bills failing terminateValidate and groups their ids by regstatus in first-seen
        // order: bills 1 and 3 failing with status A and bill 2 with B give {A=[1,3], B=[2]}.
        return Arrays.stream(regBills).filter(regBill -> !terminateValidate(regBill)).collect(Collectors.groupingBy(
            regBill -> regBill.getString("regstatus"), LinkedHashMap::new,
            Collectors.mapping(regBill -> regBill.getLong("id"), Collectors.toList())));
    }

    /**
     * 终止：流程在途的单据废弃流程，单据与审核状态为已废弃（已审批的只改审核状态），转正状态为转正终止
     */
    default void doBatchTerminateProcess(DynamicObject[] regBills) {
        // One timestamp is shared, so the whole batch gets the same modifytime.
        Date now = new Date();
        for (DynamicObject regBill : regBills) {
            String billStatus = regBill.getString("billstatus");
            if (IN_PROCESS_BILL_STATUS.contains(billStatus)) {
                // Only bills still in the workflow have an instance to abandon; the lookup uses
                // the bill id as business key, and a null or zero result is skipped.
                Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(regBill.getString("id"));
                if (instanceId != null && instanceId != 0L) {
                    // TX.notSupported keeps the abandon call out of any transaction the caller has
                    // open.
                    try (TXHandle handle = TX.notSupported()) {
                        WorkflowServiceHelper.abandon(instanceId);
                    }
                }
            }
            // An APPROVEPASSED bill keeps its bill status while every other bill becomes
            // ABANDONED; audit and regularization status change for all bills alike.
            if (!RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)) {
                regBill.set("billstatus", RegBillStatusEnum.ABANDONED.getCode());
            }
            regBill.set("auditstatus", RegBillStatusEnum.ABANDONED.getCode());
            regBill.set("regstatus", RegBusinessStatusEnum.REJECT_REG.getCode());
            regBill.set("modifytime", now);
        }
        // The bills are only changed in memory until this single update call, which receives the
        // whole array.
        HDMRegBaseBillRepository.getInstance().update(regBills);
    }

    /**
     * 只有暂存的单据可删除
     */
    default void beforeValidateDelete(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // The status comes from the caller, not the view; any value other than TEMPSTORAGE cancels
        // the operation with an error.
        if (!RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许删除。",
                "IRegBillService_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    /**
     * 只有已提交、审批中的单据可撤销
     */
    default void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // WAITRESUBMIT is still in the workflow but is refused here.
        if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
            && !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为已提交或审批中的单据才允许撤销。",
                "IRegBillService_1", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    /**
     * 员工在过程中（未废弃、未终止）的转正单，最新的在前
     */
    default DynamicObject[] queryBillInProcess(List<Long> employeeIds, String fields) {
        // createtime is appended to the requested fields so the descending sort can use it; bills
        // that are ABANDONED or REJECT_REG are left out.
        return HDMRegBaseBillRepository.getInstance().query(fields + ",createtime", new QFilter[] {
            new QFilter("bemployee", "in", employeeIds), new QFilter("billstatus", "!=",
                RegBillStatusEnum.ABANDONED.getCode()), new QFilter("regstatus", "!=",
                    RegBusinessStatusEnum.REJECT_REG.getCode())}, "createtime desc");
    }

    /**
     * 员工另有暂存的转正单时不可提交：记为不通过（RegBillServiceEnum.ERROR）
     *
     * @return 是否命中
     */
    default boolean doValidateBillNotInTempStorage(DynamicObject regBill, Map<String, List<String>> errorMap) {
        // Any other bill of the same employee still in TEMPSTORAGE, this bill excluded by id, is
        // enough to block.
        boolean otherInTempStorage = HDMRegBaseBillRepository.getInstance().query("id", new QFilter[] {
            new QFilter("bemployee", "=", regBill.getLong("bemployee.id")), new QFilter("id", "!=", regBill.getLong("id")),
            new QFilter("billstatus", "=", RegBillStatusEnum.TEMPSTORAGE.getCode())}).length > 0;
        if (otherInTempStorage) {
            // errorMap must already hold a list under the ERROR code, since get does not create
            // one.
            errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString(
                "%s：该员工另有暂存的转正申请，不可提交", "IRegBillService_2", "hr-hdm-business",
                regBill.getString("person.name")));
        }
        return otherInTempStorage;
    }

    /**
     * 不可为自己申请转正（单据的人员是当前用户）：记为不通过（RegBillServiceEnum.ERROR）
     *
     * @return 是否命中
     */
    default boolean doValidateIfSelfApply(DynamicObject regBill, Map<String, List<String>> errorMap) {
        boolean selfApply = regBill.getLong("person.user.id") == RequestContext.get().getCurrUserId();
        if (selfApply) {
            errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString("%s：不可为自己申请转正",
                "IRegBillService_3", "hr-hdm-business", regBill.getString("person.name")));
        }
        return selfApply;
    }

    /**
     * 实际转正日期、生效日期早于今天（申请日期）时需确认：记为提示（RegBillServiceEnum.WARNING）
     *
     * @return 是否命中
     */
    default boolean doValidateEffectDateAndPreActualDate(DynamicObject regBill, Map<String, List<String>> errorMap) {
        // Each date counts only when set, so a bill with neither date never warns; a date equal to
        // today's value is not before it.
        Date today = RegCommonUtil.getNowDate();
        boolean early = Arrays.asList(regBill.getDate("preactualdate"), regBill.getDate("effectdate")).stream()
            .anyMatch(date -> date != null && date.before(today));
        if (early) {
            errorMap.get(RegBillServiceEnum.WARNING.getCode()).add(ResManager.loadKDString(
                "%s：实际转正日期或生效日期早于申请日期，是否继续？", "IRegBillService_4", "hr-hdm-business",
                regBill.getString("person.name")));
        }
        return early;
    }

    /**
     * 实际转正日期不得早于入职日期：早于时按所给级别记下提示
     *
     * @return 是否命中
     */
    default boolean doValidateEffectDateAfterEntryDate(DynamicObject regBill, Map<String, List<String>> errorMap,
        RegBillServiceEnum level) {
        // Fires only when both dates are set and the effect date is strictly earlier; the caller's
        // level picks the list, which must already exist in errorMap.
        Date effectDate = regBill.getDate("effectdate");
        Date entryDate = regBill.getDate("entrydate");
        boolean before = effectDate != null && entryDate != null && effectDate.before(entryDate);
        if (before) {
            errorMap.get(level.getCode()).add(ResManager.loadKDString("实际转正日期不得早于入职日期。", "IRegBillService_5",
                "hr-hdm-business"));
        }
        return before;
    }

    /**
     * 按转正意见设置用工关系状态：同意时未填的取变动操作的第一个用工关系状态，不同意或未填意见时清空（只改内存中的单据）
     */
    default void setLaborrelStatusByRegComment(DynamicObject regBill) {
        DynamicObject regComment = regBill.getDynamicObject("regcomment");
        // A missing comment or DISAGREE clears laborrelstatus and stops.
        if (regComment == null || RegCommentEnum.DISAGREE.getId().equals(regComment.getLong("id"))) {
            regBill.set("laborrelstatus", null);
            return;
        }
        DynamicObject affaction = regBill.getDynamicObject("affaction");
        // Only AGREE with a change action and no status yet fills the field; an existing status,
        // another comment or an empty helper list leaves it as is.
        if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id")) && affaction != null
            && regBill.getDynamicObject("laborrelstatus") == null) {
            List<DynamicObject> statuses = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
            if (!statuses.isEmpty()) {
                regBill.set("laborrelstatus", statuses.get(0));
            }
        }
    }
}
