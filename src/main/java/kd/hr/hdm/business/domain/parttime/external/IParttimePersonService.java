package kd.hr.hdm.business.domain.parttime.external;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 兼职人员外部服务
 */
public interface IParttimePersonService {

    static IParttimePersonService getInstance() {
        return new IParttimePersonService() {
        };
    }

    /**
     * 员工的入职关系（startdate 入职日期），无时为 null
     */
    @SuppressWarnings("unchecked")
    default Map<String, Object> getEmpentrel(long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "getEmpentrel", new Object[] {employeeId});
    }
}
