/*
 * Batch regularization bill service whose default methods forward single lookups, queries and
 * updates to BatchRegRepository's shared instance. getInstance makes a new anonymous
 * implementation on each call, which holds no state of its own.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.repository.BatchRegRepository;

/**
 * 批量转正单服务
 */
public interface IBatchRegBillService {

    static IBatchRegBillService getInstance() {
        return new IBatchRegBillService() {
        };
    }

    default DynamicObject queryOne(String fields, Long pkId) {
        return BatchRegRepository.getInstance().queryOne(fields, pkId);
    }

    default DynamicObject[] query(String fields, QFilter[] filters) {
        return BatchRegRepository.getInstance().query(fields, filters);
    }

    default void update(DynamicObject[] bills) {
        BatchRegRepository.getInstance().update(bills);
    }
}
