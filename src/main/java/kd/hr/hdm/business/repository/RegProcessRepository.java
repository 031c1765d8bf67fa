/*
 * Looks up one process record for an employee through a single shared instance, which hands the
 * requested fields and an employee filter to the process service helper's single-record query.
 */
package kd.hr.hdm.business.repository;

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

    public static RegProcessRepository getRepository() {
        return INSTANCE;
    }

    /**
     * 员工的转正进程；没有时为 null
     */
    public DynamicObject queryByEmployeeId(Long employeeId, String[] fields) {
        // Fields are joined with commas, so {"id","number"} becomes "id,number"; the filter
        // matches bemployee equal to the given id.
        return RegProcessServiceHelper.PROCESS_SERVICE_HELPER.queryOne(String.join(",", fields),
            new QFilter("bemployee", "=", employeeId));
    }
}
