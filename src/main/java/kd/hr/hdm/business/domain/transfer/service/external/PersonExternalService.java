package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员信息外部服务
 */
public final class PersonExternalService {

    private static final PersonExternalService INSTANCE = new PersonExternalService();

    private PersonExternalService() {
    }

    public static PersonExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 人员主任职的组织关系：adminorg、postype、apositiontype、position、stdposition、job（名称）及 startdate；
     * 无任职时为空
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> invokeGetEmpOrgrelByPersonId(long personId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmpOrgrelByPersonId", new Object[]{personId});
    }
}
