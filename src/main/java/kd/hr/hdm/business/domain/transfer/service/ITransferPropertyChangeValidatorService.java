/*
 * Declares the transfer bill field-change checks with no methods of its own; getInstance returns
 * TransferPropertyChangeValidatorServiceImpl.INSTANCE.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferPropertyChangeValidatorServiceImpl;

/**
 * 调配单字段变化校验服务
 */
public interface ITransferPropertyChangeValidatorService {

    static ITransferPropertyChangeValidatorService getInstance() {
        return TransferPropertyChangeValidatorServiceImpl.INSTANCE;
    }
}
