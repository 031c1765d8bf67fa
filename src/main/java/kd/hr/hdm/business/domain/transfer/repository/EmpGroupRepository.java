/*
 * Singleton reader for the hbss_empgroup entity. Its one query returns the group flagged
 * isdefault.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工组仓储
 */
public final class EmpGroupRepository {

    private static final EmpGroupRepository INSTANCE = new EmpGroupRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_empgroup");

    private EmpGroupRepository() {
    }

    public static EmpGroupRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 默认员工组，无则为空
     */
    public DynamicObject queryDefaultEmpGroup() {
        // Only the id field is loaded, so callers should read nothing else from the result.
        return helper.queryOne("id", new QFilter("isdefault", "=", Boolean.TRUE));
    }
}
