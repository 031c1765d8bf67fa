/*
 * Declares the transfer post-pattern service with no methods of its own; getInstance returns
 * TransferPostPatternServiceImpl.INSTANCE.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;

/**
 * 调配任职方式服务
 */
public interface ITransferPostPatternService {

    static ITransferPostPatternService getInstance() {
        return TransferPostPatternServiceImpl.INSTANCE;
    }
}
