package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPersonChangeServiceImpl;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 调配人员变动服务
 */
public interface ITransferPersonChangeService {

    static ITransferPersonChangeService getInstance() {
        return TransferPersonChangeServiceImpl.INSTANCE;
    }

    /**
     * 发送调配单人员变动通知
     */
    void excutePersonChangeNotice(DynamicObject transferBill, PersonChangeOperateTypeEnum operateType);

    /**
     * 发送批量调配分录人员变动通知
     */
    void excuteBatchPersonChangeNotice(List<DynamicObject> entries, PersonChangeOperateTypeEnum operateType);
}
