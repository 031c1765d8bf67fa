/*
 * Declares the checks used when confirming transfers. One method gives a per-side map of
 * developer-configured field switches. The other is a predicate that fails a DataDiv whose person
 * has left. getInstance returns the shared TransferConfirmValidatorServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;
import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmValidatorServiceImpl;

/**
 * 调配确认校验服务
 */
public interface ITransferConfirmValidatorService {

    static ITransferConfirmValidatorService getInstance() {
        return TransferConfirmValidatorServiceImpl.INSTANCE;
    }

    /**
     * 开发配置的字段启用情况：字段 -> 是否启用
     *
     * @param side 调出（out）或调入（in）方
     */
    Map<String, Boolean> getDevConfigFields(String side);

    /**
     * 人员已离职（员工离职日期不晚于今天）时不通过
     */
    Predicate<DataDiv> quitValidate();
}
