/*
 * Singleton implementation of the batch transfer bill service. Each method passes its arguments
 * unchanged to BatchTransferBillRepository.getInstance() and keeps no state of its own.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * 批量调配单服务实现
 */
public class TransferBatchServiceImpl implements ITransferBatchService {

    /**
     * Returned by ITransferBatchService.getInstance.
     */
    public static final TransferBatchServiceImpl INSTANCE = new TransferBatchServiceImpl();

    @Override
    public DynamicObject queryOne(String fields, long pkId) {
        return BatchTransferBillRepository.getInstance().queryOne(fields, pkId);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return BatchTransferBillRepository.getInstance().query(fields, filters);
    }

    @Override
    public void update(DynamicObject bill) {
        BatchTransferBillRepository.getInstance().update(bill);
    }
}
