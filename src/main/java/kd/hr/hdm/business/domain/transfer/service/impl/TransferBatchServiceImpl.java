package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * 批量调配单服务实现
 */
public class TransferBatchServiceImpl implements ITransferBatchService {

    public static final TransferBatchServiceImpl INSTANCE = new TransferBatchServiceImpl();

    @Override
    public DynamicObject queryOne(String fields, long pkId) {
        return TransferBatchRepository.getInstance().queryOne(fields, pkId);
    }

    @Override
    public void update(DynamicObject bill) {
        TransferBatchRepository.getInstance().update(bill);
    }
}
