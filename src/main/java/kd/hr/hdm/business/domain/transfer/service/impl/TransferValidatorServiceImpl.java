/*
 * Central validations for transfer bill operations: submit, unsubmit, delete, confirm, information
 * change and termination, plus base data and person change checks. Batch checks build one DataDiv
 * per bill, each with a fresh ValidateContext, and return them all with failures marked, so
 * callers can separate passing bills from failing ones. Other checks return predicates for later
 * testing. The pending-record check calls the hpfs service remotely, and the submit check adds the
 * person change cross check for bills that passed the status and originator rules.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 调配单校验服务实现
 */
public class TransferValidatorServiceImpl implements ITransferValidatorService {

    public static final TransferValidatorServiceImpl INSTANCE = new TransferValidatorServiceImpl();

    /**
     * 须为启用状态的调入基础资料
     */
    private static final List<String> ENABLE_BASEDATA_FIELDS = Arrays.asList("acompany", "aorg", "aposition",
            "astposition", "ajob", "abaselocation");

    /**
     * 调配已结束的状态：已调动、已终止
     */
    private static final List<String> FINISHED_TRANSFER_STATUS = Arrays.asList("2", "3");

    /**
     * Statuses from which a bill may be unsubmitted; according to the error message these are
     * submitted and under review.
     */
    private static final List<String> UNSUBMIT_BILL_STATUS = Arrays.asList("B", "D");

    @Override
    @SuppressWarnings("unchecked")
    public Predicate<List<DataDiv>> validateExteranlProfileAndChgRecord(List<?> employeeIds) {
        return dataDivs -> {
            // One remote call per evaluation returns the ids of employees with pending change
            // records. Every DataDiv is checked, so all offending bills get an error, not only the
            // first.
            List<Long> pending = (List<Long>) HRMServiceHelper.invokeHRService("hpfs", "IPersonChangeRecordService",
                    "getPendingEmployeeIds", new Object[]{employeeIds});
            boolean valid = true;
            for (DataDiv dataDiv : dataDivs) {
                if (pending.contains(dataDiv.getDynamicObject().getLong("bemployee.id"))) {
                    dataDiv.getValidatorContext().addValidateResult("chgrecord", ResManager.loadKDString(
                            "该员工有未完成的人员变动记录，请处理后再操作。", "TransferValidatorServiceImpl_0",
                            "hr-hdm-business"));
                    valid = false;
                }
            }
            return valid;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String operateName) {
        return dataDivs -> {
            boolean valid = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                // For each incoming base data field present on the bill, a value counts as
                // disabled when it has an enable property equal to 0. Absent or empty fields are
                // ignored. All disabled names go into one message after the operation name: with
                // aorg and ajob disabled, both names appear joined by the Chinese enumeration
                // comma.
                List<String> disabled = ENABLE_BASEDATA_FIELDS.stream()
                        .map(field -> bill.containsProperty(field) ? bill.getDynamicObject(field) : null)
                        .filter(value -> value != null && value.containsProperty("enable")
                                && "0".equals(value.getString("enable")))
                        .map(value -> value.getString("name")).collect(Collectors.toList());
                if (!disabled.isEmpty()) {
                    dataDiv.getValidatorContext().addValidateResult("basedataenable", ResManager.loadKDString(
                            "%1$s失败：%2$s已禁用。", "TransferValidatorServiceImpl_1", "hr-hdm-business",
                            operateName, String.join("、", disabled)));
                    valid = false;
                }
            }
            return valid;
        };
    }

    @Override
    public List<DataDiv> batchUnsubmitValidate(List<DynamicObject> bills, String menuflag) {
        return bills.stream().map(bill -> {
            DataDiv dataDiv = new DataDiv(bill, new ValidateContext());
            // Uses else-if, so the originator is checked only for bills in an unsubmittable status
            // and each bill gets at most one error.
            if (!UNSUBMIT_BILL_STATUS.contains(bill.getString("billstatus"))) {
                dataDiv.getValidatorContext().addValidateResult("billstatus", ResManager.loadKDString(
                        "只可撤销审批状态=已提交/审核中的单据", "TransferValidatorServiceImpl_2", "hr-hdm-business"));
            } else if (!TransferCommonUtil.isOrginator(menuflag, bill.getString("originator"))) {
                dataDiv.getValidatorContext().addValidateResult("originator", ResManager.loadKDString(
                        "只有发起方可以撤销单据。", "TransferValidatorServiceImpl_3", "hr-hdm-business"));
            }
            return dataDiv;
        }).collect(Collectors.toList());
    }

    @Override
    public String checkRepeatByErmanfile(Map<String, Object> erManFile) {
        // Uses the same idea of an open bill as the person change cross check, but keyed on
        // ermanfile. Returns null when no open bill exists; otherwise the message names the first
        // one returned.
        QFilter filter = new QFilter("ermanfile", "=", erManFile.get("id"))
                .and("transferstatus", "not in", FINISHED_TRANSFER_STATUS)
                .and("billstatus", "!=", "F");
        DynamicObject[] bills = TransferBillRepository.getInstance().query("billno", new QFilter[]{filter});
        if (bills.length == 0) {
            return null;
        }
        return ResManager.loadKDString("该人员已有进行中的调配单%s，不能重复发起。", "TransferValidatorServiceImpl_4",
                "hr-hdm-business", bills[0].getString("billno"));
    }

    @Override
    public Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String type, String menuflag, String orgKey,
            String companyKey) {
        return TransferSaveValidatorServiceImpl.INSTANCE.validateSavePostpatternEffctDate(type, menuflag, orgKey,
                companyKey);
    }

    @Override
    public List<DataDiv> batchConfirmValidate(List<DynamicObject> bills) {
        // Only bills with transferstatus 1 pass, which the message calls pending transfer.
        return validate(bills, bill -> "1".equals(bill.getString("transferstatus")) ? null : ResManager.loadKDString(
                "只可确认调动状态=待调动的单据。", "TransferValidatorServiceImpl_5", "hr-hdm-business"));
    }

    @Override
    public List<DataDiv> batchInfoChangealidate(List<DynamicObject> bills) {
        // Same rule as confirmation, with its own message.
        return validate(bills, bill -> "1".equals(bill.getString("transferstatus")) ? null : ResManager.loadKDString(
                "只可变更调动状态=待调动的单据。", "TransferValidatorServiceImpl_6", "hr-hdm-business"));
    }

    @Override
    public List<DataDiv> batchDeleteValidate(List<DynamicObject> bills, String menuflag) {
        return validate(bills, bill -> draftByOriginator(bill, menuflag, ResManager.loadKDString(
                "只可删除审批状态=暂存的单据。", "TransferValidatorServiceImpl_7", "hr-hdm-business")));
    }

    @Override
    public Function<String, List<DataDiv>> batchSubmitEffectValidate(List<DynamicObject> bills) {
        // The menu flag is applied only when the caller invokes the returned function, and each
        // invocation re-runs every check on the same bills.
        return menuflag -> {
            List<DataDiv> dataDivs = validate(bills, bill -> draftByOriginator(bill, menuflag, ResManager.loadKDString(
                    "只可提交审批状态=暂存的单据。", "TransferValidatorServiceImpl_8", "hr-hdm-business")));
            // Must run after the status checks, because crossValidate skips bills that already
            // failed.
            dataDivs.forEach(TransferValidatorServiceImpl::crossValidate);
            return dataDivs;
        };
    }

    @Override
    public Predicate<DataDiv> terminalValidate(String transferStatus, String transferEffectStatus) {
        // Computed once from the arguments, so every DataDiv tested gets the same outcome. Status
        // 1 passes. Status 4 passes unless the effect status is 1, which is the syncing code in
        // the effect service: (4, 1) fails and (4, null) passes.
        boolean terminable = "1".equals(transferStatus) || ("4".equals(transferStatus)
                && !"1".equals(transferEffectStatus));
        return dataDiv -> {
            if (!terminable) {
                dataDiv.getValidatorContext().addValidateResult("transferstatus", ResManager.loadKDString(
                        "只可终止调动状态=调动中/待生效且同步结果≠同步中的单据。", "TransferValidatorServiceImpl_9",
                        "hr-hdm-business"));
            }
            return terminable;
        };
    }

    @Override
    public Predicate<DataDiv> batchTransferTerminalValidate() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            // Requires billstatus C and at least one entry with transferstatus 1. A batch with no
            // entries fails.
            boolean terminable = "C".equals(bill.getString("billstatus")) && bill.getDynamicObjectCollection(
                    "entryentity").stream().anyMatch(entry -> "1".equals(entry.getString("transferstatus")));
            if (!terminable) {
                dataDiv.getValidatorContext().addValidateResult("transferstatus", ResManager.loadKDString(
                        "只可终止已审核且有待调动人员的批量调配单。", "TransferValidatorServiceImpl_10", "hr-hdm-business"));
            }
            return terminable;
        };
    }

    /**
     * 每张单据一个校验结果，rule 返回不通过的提示（通过时为 null）
     */
    public static List<DataDiv> validate(List<DynamicObject> bills, Function<DynamicObject, String> rule) {
        // Every failure is filed under the billstatus key, whatever the rule checked. The result
        // keeps the order of the input bills.
        return bills.stream().map(bill -> {
            DataDiv dataDiv = new DataDiv(bill, new ValidateContext());
            String error = rule.apply(bill);
            if (error != null) {
                dataDiv.getValidatorContext().addValidateResult("billstatus", error);
            }
            return dataDiv;
        }).collect(Collectors.toList());
    }

    /**
     * 暂存且由当前菜单发起的单据通过，否则返回提示
     */
    public static String draftByOriginator(DynamicObject bill, String menuflag, String statusError) {
        // Status is checked before the originator, so a non-draft bill reports only the status
        // message.
        if (!"A".equals(bill.getString("billstatus"))) {
            return statusError;
        }
        return TransferCommonUtil.isOrginator(menuflag, bill.getString("originator")) ? null
                : ResManager.loadKDString("只有发起方可以操作单据。", "TransferValidatorServiceImpl_11", "hr-hdm-business");
    }

    /**
     * 人员变动交叉校验：同一计划调动日期不通过，另有进行中的调配单需确认
     */
    public static void crossValidate(DataDiv dataDiv) {
        // A bill that already carries an error is left alone, so it keeps a single failure reason
        // and triggers no extra query.
        if (!dataDiv.getValidatorContext().getValidateResult().isEmpty()) {
            return;
        }
        // The save/edit scene keeps the bill's own id out of the search for other open bills.
        Map<String, Object> cross = ITransferPersonChangeService.getInstance()
                .excutePerChgCrossValidate(dataDiv.getDynamicObject(), TransferCrossVerifyEnum.CROSS_TRANSFERBILL_SAVE_EDIT);
        // Keys 1 (same plan date) and 999 (no person) are recorded as errors. Key 0 (another open
        // bill) is only a tip, matching its continue prompt. Key -1 adds nothing.
        if ("1".equals(cross.get("key")) || "999".equals(cross.get("key"))) {
            dataDiv.getValidatorContext().addValidateResult("perChgCrossValidate", (String) cross.get("info"));
        } else if ("0".equals(cross.get("key"))) {
            dataDiv.getValidatorContext().addValidateTips("perChgCrossValidate", (String) cross.get("info"));
        }
    }
}
