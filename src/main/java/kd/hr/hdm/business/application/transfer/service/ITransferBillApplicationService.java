/*
 * Looks up the appointment-removal relation tied to an employee's dispatch number, and reads
 * whether linking it needs the user's confirmation. Both are stateless defaults on the anonymous
 * instance from getInstance.
 */
package kd.hr.hdm.business.application.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * 调配单应用服务：任（免）职文号关联的任免关系
 */
public interface ITransferBillApplicationService {

    static ITransferBillApplicationService getInstance() {
        return new ITransferBillApplicationService() {
        };
    }

    /**
     * 员工该任（免）职文号的任免关系，无时为 null
     */
    default DynamicObject getAppointRemoveRelObj(String appDispatchNum, long employeeId) {
        // Filters on both the dispatch number and the employee, so a relation under the same
        // number for another employee is not returned.
        return new HRBaseServiceHelper("sihc_appremrel").queryOne("id,name,dispatchnum,employee",
            new QFilter("dispatchnum", "=", appDispatchNum).and("employee", "=", employeeId));
    }

    /**
     * 关联任免关系前是否须经用户确认
     */
    default boolean needConfirmAppointmentWritten() {
        return HdmAppConfigUtil.getBoolean("confirmappointment");
    }
}
