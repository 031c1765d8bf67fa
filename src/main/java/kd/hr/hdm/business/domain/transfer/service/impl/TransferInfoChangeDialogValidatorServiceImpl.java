/*
 * Runs the dialog checks for changing a transfer bill's information, on top of the confirm-arrival
 * dialog checks it extends. Each check is returned as a predicate that callers test later. The
 * staffing check leaves its judgement in a caller-supplied ThreadLocal, where a later save on the
 * same thread can read it. checkVersion compares the page's modification time with the stored
 * bill's.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;

/**
 * 信息变更弹窗校验：同确认到岗，编制只在调入组织、岗位或日期有变化时校验；另校验员工未完成的人员变动
 */
public class TransferInfoChangeDialogValidatorServiceImpl extends TransferConfirmDialogValidatorServiceImpl
    implements ITransferInfoChangeDialogValidatorService {

    public static final TransferInfoChangeDialogValidatorServiceImpl INSTANCE =
        new TransferInfoChangeDialogValidatorServiceImpl();

    /**
     * 编制是否需更新的判断存入 cache 供保存时使用；需更新时页面的调入部门须有编制
     */
    public Predicate<DataDiv> validateStaff(DynamicObject bill, IDataModel model,
        ThreadLocal<StaffIsUpdateJudgementVO> cache) {
        return dataDiv -> {
            // A fresh judgement is built on every evaluation and stored even when the check fails.
            // When no update is needed, the inherited vacancy check against the page's aorg is
            // skipped.
            StaffIsUpdateJudgementVO judgement = new StaffIsUpdateJudgementVO(bill, model);
            cache.set(judgement);
            return !judgement.isUpdate() || validateVacancy(dataDiv, bill, (DynamicObject) model.getValue("aorg"));
        };
    }

    public Predicate<DataDiv> validateExteranlProfileAndChgRecord(long employeeId) {
        // Adapts the list-based check to one employee and one DataDiv by wrapping each in a
        // singleton list.
        return dataDiv -> ITransferValidatorService.getInstance()
            .validateExteranlProfileAndChgRecord(Collections.singletonList(employeeId))
            .test(Collections.singletonList(dataDiv));
    }

    @Override
    public boolean checkVersion(DynamicObject latestBill, IDataModel model) {
        Object pageVersion = model.getValue("modifytime");
        // A Date page value is compared with the stored date. Any other value, including null, is
        // compared with the stored value read as a string.
        if (pageVersion instanceof Date) {
            return Objects.equals(latestBill.getDate("modifytime"), pageVersion);
        }
        return Objects.equals(latestBill.getString("modifytime"), pageVersion);
    }
}
