/*
 * Declares the transfer-effect service for custom extension; getInstance returns
 * TransferEffectForSecondDevelopServiceImpl.INSTANCE.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferEffectForSecondDevelopServiceImpl;

/**
 * 调动生效服务（供二次开发扩展）
 */
public interface ITransferEffectForSecondDevelopService {

    static ITransferEffectForSecondDevelopService getInstance() {
        return TransferEffectForSecondDevelopServiceImpl.INSTANCE;
    }
}
