/*
 * Declares reading and updating of batch transfer bills. getInstance returns the shared
 * TransferBatchServiceImpl, which passes each call on to BatchTransferBillRepository.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchServiceImpl;

/**
 * 批量调配单服务
 */
public interface ITransferBatchService {

    static ITransferBatchService getInstance() {
        return TransferBatchServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, long pkId);

    DynamicObject[] query(String fields, QFilter[] filters);

    void update(DynamicObject bill);
}
