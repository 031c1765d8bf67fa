/*
 * Declares the transfer bill operation service; getInstance returns
 * TransferOperationServiceImpl.INSTANCE.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferOperationServiceImpl;

/**
 * 调配单操作服务
 */
public interface ITransferOperationService {

    static ITransferOperationService getInstance() {
        return TransferOperationServiceImpl.INSTANCE;
    }
}
