/*
 * Wraps person data lookups. The employee org relation, by person or by post record, and employee
 * attachment rows come from hrpi. Archive card fields and archives by post record come from hspm.
 * All of these go through HRMServiceHelper.invokeHRMPService. The action id list instead comes
 * from PersonnelChangeServiceHelper. Results are cast, not converted, and nothing is kept between
 * calls.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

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
        // Both org relation lookups call the same hrpi service; they differ only in the method
        // name and the id they pass.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmpOrgrelByPersonId", new Object[]{personId});
    }

    /**
     * 任职经历的组织关系，内容同 invokeGetEmpOrgrelByPersonId
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> invokeGetEmpOrgrelByDepempId(long depempId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "getEmpOrgrelByDepempId", new Object[]{depempId});
    }

    /**
     * 人员档案卡片：每个档案一组字段（person_id、employee_id、company_id、adminorg_id、position_id、
     * apositiontype、superiorinfo 等）
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> invokeGetCardFields(List<Long> ermanfileIds) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hspm", "IHSPMService",
                "getCardFields", new Object[]{ermanfileIds});
    }

    /**
     * 任职经历对应的人员档案
     */
    public DynamicObject[] invokeGetErmanFileByDepempId(List<Long> depempIds) {
        // The cast to DynamicObject[] is checked in full, element type included, while the generic
        // casts above check only the outer type.
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hspm", "IHSPMService",
                "getErmanFileByDepempId", new Object[]{depempIds});
    }

    /**
     * 员工附属信息（如 hrpi_empjobrel）：每行按 selectProps 取值，基础资料取其ID
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String selectProps,
            String attachEntityName) {
        // selectProps and attachEntityName are passed through unchanged, so the caller chooses the
        // attachment entity and its fields.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "listBatchPropEmployeeAttachs", new Object[]{employeeIds, selectProps, attachEntityName});
    }

    /**
     * 单据可用的旧操作类型
     */
    public List<Long> getAffactionIds(String billEntity) {
        // The only lookup here that does not go through HRMServiceHelper; false is passed as the
        // second argument of chgActionIds.
        return PersonnelChangeServiceHelper.chgActionIds(billEntity, false);
    }
}
