/*
 * Runs one named operation over a mixed list of transfer bills; only validate is supported.
 * execute returns a function of the menu flag, so the same bill list can be checked for either
 * side later. Bills whose mixField holds the init flag are checked through draftByOriginator. The
 * others must have status A on the side the menu flag selects. Every returned DataDiv then goes
 * through crossValidate.
 */
package kd.hr.hdm.business.domain.transfer.executor;

import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;

/**
 * 混合单据操作执行器：按单据的流程标识字段区分单据，对每张单据执行同一操作
 * （validate：提交校验。流程标识为初始时按单据状态和发起方校验，否则按当前菜单一方的调出/调入状态校验）
 */
public class MixOperationExecutor {

    private final String mixField;

    private final String operation;

    public MixOperationExecutor(String mixField, String operation) {
        this.mixField = mixField;
        this.operation = operation;
    }

    /**
     * 返回按菜单标识执行的函数，结果为每张单据的校验结果
     */
    public Function<String, List<DataDiv>> execute(List<DynamicObject> bills) {
        // The operation is checked when execute is called, before any menu flag is known, so an
        // unsupported operation fails at once.
        if (!"validate".equals(operation)) {
            throw new IllegalArgumentException("unknown operation " + operation);
        }
        return menuflag -> {
            String statusError = ResManager.loadKDString("只可提交审批状态=暂存的单据。", "MixOperationExecutor_0",
                "hr-hdm-business");
            // The callback returns statusError when the side's status is not A and null otherwise.
            // Init bills get draftByOriginator's answer instead.
            List<DataDiv> dataDivs = TransferValidatorServiceImpl.validate(bills, bill -> {
                if (WorkFlowFlagEnum.INIT.getFlag().equals(bill.getString(mixField))) {
                    return TransferValidatorServiceImpl.draftByOriginator(bill, menuflag, statusError);
                }
                // Any menu flag other than in selects the out side. For example, a null flag
                // checks transferoutstatus.
                String sideStatus = "in".equals(menuflag) ? "transferinstatus" : "transferoutstatus";
                return "A".equals(bill.getString(sideStatus)) ? null : statusError;
            });
            // Runs on each returned DataDiv whatever the status result was.
            dataDivs.forEach(TransferValidatorServiceImpl::crossValidate);
            return dataDivs;
        };
    }
}
