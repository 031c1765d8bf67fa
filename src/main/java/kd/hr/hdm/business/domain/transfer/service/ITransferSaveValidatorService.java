/*
 * Declares the transfer bill save checks with no methods of its own; getInstance returns
 * TransferSaveValidatorServiceImpl.INSTANCE.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferSaveValidatorServiceImpl;

/**
 * 调配单保存校验服务
 */
public interface ITransferSaveValidatorService {

    static ITransferSaveValidatorService getInstance() {
        return TransferSaveValidatorServiceImpl.INSTANCE;
    }
}
