/*
 * Declares the info-change dialog checks, here a version check that compares a freshly read bill
 * with the open page's model. getInstance returns the shared
 * TransferInfoChangeDialogValidatorServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferInfoChangeDialogValidatorServiceImpl;

/**
 * 信息变更弹窗校验服务
 */
public interface ITransferInfoChangeDialogValidatorService {

    static ITransferInfoChangeDialogValidatorService getInstance() {
        return TransferInfoChangeDialogValidatorServiceImpl.INSTANCE;
    }

    /**
     * 页面打开后单据未被他人修改（修改时间相同）
     */
    boolean checkVersion(DynamicObject latestBill, IDataModel model);
}
