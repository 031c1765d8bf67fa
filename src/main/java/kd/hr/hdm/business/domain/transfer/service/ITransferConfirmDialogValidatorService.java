/*
 * Declares the confirm-arrival dialog checks without methods of its own. getInstance returns
 * TransferConfirmDialogValidatorServiceImpl.INSTANCE, so callers reach the checks through that
 * class.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmDialogValidatorServiceImpl;

/**
 * 确认到岗弹窗校验服务
 */
public interface ITransferConfirmDialogValidatorService {

    static ITransferConfirmDialogValidatorService getInstance() {
        return TransferConfirmDialogValidatorServiceImpl.INSTANCE;
    }
}
