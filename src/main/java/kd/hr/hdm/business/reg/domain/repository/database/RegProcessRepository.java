/*
 * Single lookup of an employee regularization-process record. It is forwarded to
 * RegProcessServiceHelper's shared PROCESS_SERVICE_HELPER, so both classes read through the same
 * helper.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;

/**
 * 员工的转正进程仓储
 */
public final class RegProcessRepository {

    private static final RegProcessRepository INSTANCE = new RegProcessRepository();

    private RegProcessRepository() {
    }

    public static RegProcessRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return RegProcessServiceHelper.PROCESS_SERVICE_HELPER.queryOne(fields, filters);
    }
}
