/*
 * Provides save-time checks for transfer bills, each returned as a predicate that records failures
 * in the DataDiv's validator context. They cover the stored bill status, transfer dates against
 * the establishment dates of the incoming org and company, and the grade and level an incoming
 * position needs. The date check is also reused by TransferValidatorServiceImpl for other
 * operations, which pass a different type.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferSaveValidatorService;

/**
 * 调配单保存校验
 */
public class TransferSaveValidatorServiceImpl implements ITransferSaveValidatorService {

    public static final TransferSaveValidatorServiceImpl INSTANCE = new TransferSaveValidatorServiceImpl();

    /**
     * 可保存的单据状态：暂存、待重新提交
     */
    private static final List<String> SAVE_BILL_STATUS = Arrays.asList("A", "G");

    /**
     * 单据状态校验：库中单据为暂存或待重新提交时方可保存
     */
    public Predicate<DataDiv> validateBillStatus() {
        return dataDiv -> {
            // Reads only the stored copy's billstatus. A bill not yet in the database is not found
            // and passes.
            DynamicObject stored = TransferBillRepository.getInstance().queryOne("billstatus",
                    dataDiv.getDynamicObject().getLong("id"));
            if (stored == null || SAVE_BILL_STATUS.contains(stored.getString("billstatus"))) {
                return true;
            }
            dataDiv.getValidatorContext().addValidateResult("billstatus", ResManager.loadKDString(
                    "单据状态为暂存或待重新提交时才能保存。", "TransferSaveValidatorServiceImpl_0", "hr-hdm-business"));
            return false;
        };
    }

    /**
     * 生效日期校验：调动日期不得早于调入组织、调入公司的成立日期
     *
     * @param type       校验类型：0 保存（计划调动日期），其他（信息变更 2、确认到岗 3）为实际调动日期
     * @param menuflag   菜单标识
     * @param orgKey     调入组织校验项
     * @param companyKey 调入公司校验项
     */
    public Predicate<List<DataDiv>> validateSavePostpatternEffctDate(String type, String menuflag, String orgKey,
                                                                      String companyKey) {
        return dataDivs -> {
            boolean valid = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDynamicObject();
                // Type 0 checks the plan date and any other type checks the actual date. The same
                // choice sets the date name used in both messages.
                Date planDate = bill.getDate("0".equals(type) ? "plandate" : "realitydate");
                String dateName = "0".equals(type) ? ResManager.loadKDString("计划调动日期",
                        "TransferSaveValidatorServiceImpl_3", "hr-hdm-business") : ResManager.loadKDString("实际调动日期",
                        "TransferSaveValidatorServiceImpl_4", "hr-hdm-business");
                // A bill without that date skips both checks.
                if (planDate == null) {
                    continue;
                }
                // Uses &= rather than && so both checks run on every bill and the org and company
                // errors can be reported together. One failure makes the whole list fail.
                valid &= validateCreateDate(dataDiv, bill.getDynamicObject("aorg"), planDate, orgKey,
                        ResManager.loadKDString("%s不能早于调入组织的成立日期。",
                                "TransferSaveValidatorServiceImpl_1", "hr-hdm-business", dateName));
                valid &= validateCreateDate(dataDiv, bill.getDynamicObject("acompany"), planDate, companyKey,
                        ResManager.loadKDString("%s不能早于调入公司的成立日期。",
                                "TransferSaveValidatorServiceImpl_2", "hr-hdm-business", dateName));
            }
            return valid;
        };
    }

    private static boolean validateCreateDate(DataDiv dataDiv, DynamicObject org, Date planDate, String key,
                                              String message) {
        // Passes when there is no org, no establishment date, or the date is on or after
        // establishment. Only a date strictly before it fails: the day before fails, while the
        // same instant passes.
        if (org == null || org.getDate("establishmentdate") == null
                || !planDate.before(org.getDate("establishmentdate"))) {
            return true;
        }
        dataDiv.getValidatorContext().addValidateResult(key, message);
        return false;
    }

    /**
     * 调入岗位时职级、职等必填
     *
     * @param transferBill 库中调配单，新单据为空
     */
    public Predicate<DataDiv> validateStaffInfo(DynamicObject transferBill) {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            // && binds tighter than ||. The check passes when no incoming position is set, or when
            // both job grade and job level are set; a position with either one missing fails.
            if (bill.getDynamicObject("aposition") == null
                    || bill.getDynamicObject("ajobgrade") != null && bill.getDynamicObject("ajoblevel") != null) {
                return true;
            }
            dataDiv.getValidatorContext().addValidateResult("staffinfo", ResManager.loadKDString(
                    "调入岗位的职级、职等未填写。", "TransferSaveValidatorServiceImpl_5", "hr-hdm-business"));
            return false;
        };
    }
}
