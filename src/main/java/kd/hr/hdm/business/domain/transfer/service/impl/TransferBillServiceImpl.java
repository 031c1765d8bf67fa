package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * 调配单服务实现
 */
public class TransferBillServiceImpl implements ITransferBillService {

    public static final TransferBillServiceImpl INSTANCE = new TransferBillServiceImpl();

    @Override
    public DynamicObject queryOne(String fields, long pkId) {
        return TransferBillRepository.getInstance().queryOne(fields, pkId);
    }

    @Override
    public void update(List<DynamicObject> bills) {
        TransferBillRepository.getInstance().update(bills);
    }
}
