/*
 * Builds the confirm-arrival dialog checks, each as a Predicate<DataDiv> tested per bill. Failures
 * are recorded in the DataDiv's validator context through pass, or directly in the cross check's
 * confirm case, so messages stay with the bill. Two checks write into the bill: validateReality
 * copies the dialog's realitydate into realitydate, and perChgCrossValidate copies it into
 * plandate. Checks run after these see the dialog's date on the bill. Date limits from the org and
 * company founding dates are delegated to the save validator.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferAppIdEnum;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 确认到岗弹窗校验：数据权限、调动状态、人员变动交叉、编制、实际调动日期、任职开始日期、调入组织和公司的成立日期。
 * 每项不通过时把提示记入单据的校验上下文并返回 false
 */
public class TransferConfirmDialogValidatorServiceImpl implements ITransferConfirmDialogValidatorService {

    /**
     * Returned by ITransferConfirmDialogValidatorService.getInstance.
     */
    public static final TransferConfirmDialogValidatorServiceImpl INSTANCE =
        new TransferConfirmDialogValidatorServiceImpl();

    /**
     * 调动单的查看权限项
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /**
     * 单据须在当前用户该单据类型的数据范围内
     */
    public Predicate<DataDiv> validateAuth(String formId) {
        return dataDiv -> {
            // The check covers this one bill: the filter selects it by id, and the result map is
            // read with the same pk value.
            Object billId = dataDiv.getDynamicObject().getPkValue();
            Boolean inRange = PermissionRepository.getInstance().checkDataRule(TransferAppIdEnum.hdm.appId, formId,
                VIEW_PERM_ITEM, new QFilter[] {new QFilter("id", "=", billId)}).get(billId);
            // A bill missing from the result map gives null, which Boolean.TRUE.equals treats as
            // out of range, so a missing entry fails under key auth.
            return pass(dataDiv, Boolean.TRUE.equals(inRange), "auth",
                ResManager.loadKDString("无该单据的数据权限。", "TransferConfirmDialogValidatorServiceImpl_0", "hr-hdm-business"));
        };
    }

    /**
     * 调动状态须为待调动
     */
    public Predicate<DataDiv> validateBillStatus() {
        // equals is called on the enum status, so a null transferstatus on the bill fails instead
        // of throwing.
        return dataDiv -> pass(dataDiv, TransferStatusEnum.TO_TRANSFER.getStatus()
                .equals(dataDiv.getDynamicObject().getString("transferstatus")), "transferstatus",
            ResManager.loadKDString("只可操作调动状态=待调动的单据。", "TransferConfirmDialogValidatorServiceImpl_1",
                "hr-hdm-business"));
    }

    /**
     * 以页面的实际调动日期做人员变动交叉校验：同一日期另有调配单不通过；另有进行中的调配单时需用户确认
     * （记为 perChgCrossValidate_callBack）
     */
    public Predicate<DataDiv> perChgCrossValidate(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            // Overwrites the bill's plandate with the dialog's realitydate, so the cross check
            // compares other transfers on the actual date. The bill keeps this value afterwards.
            bill.set("plandate", model.getValue("realitydate"));
            Map<String, Object> cross = ITransferPersonChangeService.getInstance().excutePerChgCrossValidate(bill,
                TransferCrossVerifyEnum.CROSS_TRANSFERBILL_SAVE_EDIT);
            // Key "0" means another transfer is in progress. It is recorded under
            // perChgCrossValidate_callBack rather than through pass, so the caller can tell a
            // confirm case from a hard failure; the predicate still returns false.
            if ("0".equals(cross.get("key"))) {
                dataDiv.getValidatorContext().addValidateResult("perChgCrossValidate_callBack", (String) cross.get("info"));
                return false;
            }
            // Key "1", the same planned date, fails under perChgCrossValidate with the service's
            // info as the message.
            return pass(dataDiv, !"1".equals(cross.get("key")), "perChgCrossValidate", (String) cross.get("info"));
        };
    }

    /**
     * 页面的实际调入部门须有编制
     */
    public Predicate<DataDiv> validateStaff(DynamicObject bill, IDataModel model) {
        // The org comes from the dialog's arealityorg, not from the bill; when no org is chosen
        // the check passes.
        return dataDiv -> validateVacancy(dataDiv, bill, (DynamicObject) model.getValue("arealityorg"));
    }

    /**
     * 页面的实际调动日期必填且不晚于今天；通过后单据按该日期做后续校验
     */
    public Predicate<DataDiv> validateReality(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            Date realityDate = (Date) model.getValue("realitydate");
            // A missing date fails and returns at once, so the comparison with today never sees
            // null.
            if (!pass(dataDiv, realityDate != null, "realitydate", ResManager.loadKDString("请填写实际调动日期。",
                "TransferConfirmDialogValidatorServiceImpl_2", "hr-hdm-business"))) {
                return false;
            }
            // Copied to the bill as soon as it is present, even when the next test then finds it
            // in the future.
            bill.set("realitydate", realityDate);
            // Compared with the current instant: a date for today passes unless its time is later
            // than now, and tomorrow's date fails.
            return pass(dataDiv, !realityDate.after(new Date()), "realitydate", ResManager.loadKDString(
                "实际调动日期不能晚于今天。", "TransferConfirmDialogValidatorServiceImpl_3", "hr-hdm-business"));
        };
    }

    /**
     * 实际调动日期不早于人员当前任职的开始日期
     */
    public Predicate<DataDiv> validateEmpOrgel(DynamicObject bill, IDataModel model) {
        return dataDiv -> {
            Date realityDate = (Date) model.getValue("realitydate");
            // Without a bdepemp, startDate stays null and the check passes.
            DynamicObject depemp = bill.getDynamicObject("bdepemp");
            Date startDate = depemp == null ? null
                : (Date) ITransferBillService.getInstance().getEmpOrgrel(depemp.getLong("id")).get("startdate");
            // Passes when either date is missing or the actual date is on or after the start. With
            // a start on the 5th, an actual date of the 4th fails and the 5th passes.
            return pass(dataDiv, realityDate == null || startDate == null || !realityDate.before(startDate), "emporgrel",
                ResManager.loadKDString("实际调动日期不能早于人员当前任职的开始日期%s。",
                    "TransferConfirmDialogValidatorServiceImpl_4", "hr-hdm-business",
                    TransferCommonUtil.formatDate.apply(startDate)));
        };
    }

    /**
     * 实际调动日期不早于调入组织、调入公司的成立日期（同保存校验）
     *
     * @param scene 场景：2 信息变更，3 确认到岗
     */
    public Predicate<DataDiv> validateSavePostpatternEffctDate(String scene, String menuFlag, String orgKey,
        String companyKey) {
        // Wraps the single DataDiv in a list and tests it with the save validator's list
        // predicate, so the rule and its messages match those on save.
        return dataDiv -> TransferSaveValidatorServiceImpl.INSTANCE
            .validateSavePostpatternEffctDate(scene, menuFlag, orgKey, companyKey)
            .test(Collections.singletonList(dataDiv));
    }

    /**
     * Protected and static for reuse by subclasses. A null org passes without calling the staff
     * service. The bill's own id is passed so its existing occupation is left out of the vacancy.
     */
    protected static boolean validateVacancy(DataDiv dataDiv, DynamicObject bill, DynamicObject org) {
        return pass(dataDiv, org == null || TransferStaffService.getInstance().hasVacancy(org.getLong("id"),
                bill.getLong("id")), "staff",
            ResManager.loadKDString("%s编制已满。", "TransferConfirmDialogValidatorServiceImpl_6", "hr-hdm-business",
                org == null ? "" : org.getString("name")));
    }

    /**
     * Only a failure adds the key and message to the validator context. The boolean comes back
     * unchanged, so a check can return it directly or stop early on false.
     */
    protected static boolean pass(DataDiv dataDiv, boolean valid, String key, String message) {
        if (!valid) {
            dataDiv.getValidatorContext().addValidateResult(key, message);
        }
        return valid;
    }
}
