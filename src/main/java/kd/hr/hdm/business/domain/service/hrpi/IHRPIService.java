/*
 * Reads person information in two ways: a direct query on any named entity through
 * HRBaseServiceHelper, and a remote call to the hrpi employee service for tutor attachments.
 * getInstance builds a new anonymous instance per call, and the default methods keep no state.
 */
package kd.hr.hdm.business.domain.service.hrpi;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员信息服务
 */
public interface IHRPIService {

    static IHRPIService getInstance() {
        return new IHRPIService() {
        };
    }

    /**
     * 实体中符合条件的行
     */
    default DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        // Wraps the single filter into the array form the helper expects; the fields string is
        // passed through unchanged.
        return new HRBaseServiceHelper(entity).query(fields, new QFilter[] {filter});
    }

    /**
     * 员工的导师：tutor_id、tutor.name、tutor.headsculpture
     */
    @SuppressWarnings("unchecked")
    default List<Map<String, Object>> getTutorByEmployeeId(Long employeeId) {
        // Uses the batch method with a one-element id list and reads attachments from
        // hrpi_emptutor. The result is the list of property maps returned for that one employee.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "listBatchPropEmployeeAttachs", new Object[] {Collections.singletonList(employeeId),
                "tutor.name,tutor.headsculpture,tutor_id", "hrpi_emptutor"});
    }
}
