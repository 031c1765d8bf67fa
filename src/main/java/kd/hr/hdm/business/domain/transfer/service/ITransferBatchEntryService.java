/*
 * Saves one batch transfer entry through TransferBillRepository, the same repository that holds
 * ordinary transfer bills.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;

/**
 * 批量调配分录服务：分录即该人员的调配单
 */
public interface ITransferBatchEntryService {

    static ITransferBatchEntryService getInstance() {
        return new ITransferBatchEntryService() {
        };
    }

    default void update(DynamicObject entryBill) {
        // The repository's update takes a list, so the single entry goes in as an immutable
        // one-element list.
        TransferBillRepository.getInstance().update(Collections.singletonList(entryBill));
    }
}
