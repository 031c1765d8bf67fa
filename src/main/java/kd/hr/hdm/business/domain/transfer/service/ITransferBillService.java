package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

/**
 * 调配单服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, long pkId);

    void update(List<DynamicObject> bills);
}
