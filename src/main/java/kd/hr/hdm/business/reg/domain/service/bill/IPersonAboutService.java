/*
 * Gathers person, probation and labor-relation data for regularization bills and runs per-bill
 * checks. Card data from PersonExternalService is flattened into a parameter map. Probation facts
 * come from the employee's entry relation plus the status from RegProcessServiceHelper. The
 * validators add localized messages to the ERROR list of a caller-supplied error map and return
 * true when they add one. getInstance gives a new stateless anonymous implementation on each call.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * 转正人员的相关信息
 */
public interface IPersonAboutService {

    /**
     * 人员档案卡片上带名称的字段
     */
    String[] CARD_REFERENCES = {"org", "affiliateadminorg", "empgroup", "adminorg", "company", "position", "stdposition",
        "job", "laborreltype", "laborrelstatus", "dependencytype", "managingscope"};

    static IPersonAboutService getInstance() {
        return new IPersonAboutService() {
        };
    }

    /**
     * 人员档案的任职信息：各引用的ID（NAME_id）与名称（NAME），人员、员工、姓名、工号、性别、头像、任职类型、直接上级与组织负责人；无档案时为空
     */
    default Map<String, Object> buildPersonChangeParams(DynamicObject ermanFile) {
        // At most 33 keys go in: the 12 references twice each, 7 card fields, then gender and
        // headsculpture.
        Map<String, Object> params = new HashMap<>(64);
        // A null file, or a card service that returns nothing, gives an empty map, so callers
        // check for keys rather than null.
        if (ermanFile == null) {
            return params;
        }
        List<Map<String, Object>> cards = PersonExternalService.getInstance()
            .invokeGetCardFields(Collections.singletonList(ermanFile.getLong("id")));
        if (cards.isEmpty()) {
            return params;
        }
        Map<String, Object> card = cards.get(0);
        // Each reference adds two keys; for example, company gives company_id and company. Values
        // are copied as the card holds them, and a value missing from the card becomes null.
        for (String reference : CARD_REFERENCES) {
            params.put(reference + "_id", card.get(reference + "_id"));
            params.put(reference, card.get(reference));
        }
        params.put("person_id", card.get("person_id"));
        params.put("employee_id", card.get("employee_id"));
        params.put("name", card.get("name"));
        params.put("number", card.get("number"));
        params.put("apositiontype", card.get("apositiontype"));
        params.put("superiorinfo", card.get("superiorinfo"));
        params.put("chargeinfo", card.get("chargeinfo"));
        // A second lookup fetches gender and head picture from hrpi_person. Without a person,
        // these two keys are left out.
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne(card.get("person_id"));
        if (person != null) {
            params.put("gender", person.getString("gender"));
            params.put("headsculpture", person.getString("headsculpture"));
        }
        return params;
    }

    /**
     * 人员档案的试用信息：入职日期（startdate）、试用期（probation、probationunit）、预转正日期（preregulardate）、转正状态
     */
    default Map<String, Object> buildRegInfo(DynamicObject ermanFile) {
        if (ermanFile == null) {
            return new HashMap<>(0);
        }
        // Goes through the batch path with one employee, so single and batch results are built the
        // same way. An employee without an entry relation gives an empty map.
        List<Map<String, Object>> infos = batchBuildRegInfo(Collections.singletonList(ermanFile.getLong("employee.id")));
        return infos.isEmpty() ? new HashMap<>(0) : infos.get(0);
    }

    /**
     * 员工（employee）的试用信息（员工的入职关系 hrpi_empentrel）
     */
    default List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds) {
        List<Map<String, Object>> infos = new ArrayList<>(employeeIds.size());
        // One query covers all employees, but the order follows the query, not the input list.
        // Employees without an entry relation are missing from the result.
        for (DynamicObject entryRelation : new HRBaseServiceHelper("hrpi_empentrel").query(
            "employee,startdate,probation,probationunit,preregulardate", new QFilter[] {new QFilter("employee", "in",
                employeeIds)})) {
            Map<String, Object> info = new HashMap<>(8);
            long employeeId = entryRelation.getLong("employee.id");
            info.put("employee", employeeId);
            info.put("startdate", entryRelation.getDate("startdate"));
            info.put("probation", entryRelation.getInt("probation"));
            info.put("probationunit", entryRelation.getString("probationunit"));
            info.put("preregulardate", entryRelation.getDate("preregulardate"));
            // The status is read per employee, so each relation costs one extra query.
            info.put("regstatus", RegProcessServiceHelper.getRegStatusByEmployee(employeeId));
            infos.add(info);
        }
        return infos;
    }

    /**
     * 档案的员工是否在离职中（已定离职日期）
     */
    default boolean isExistQuiting(DynamicObject ermanFile) {
        // A quit date set on the file's employee counts as quitting. A null file does not.
        return ermanFile != null && ermanFile.getDate("employee.quitdate") != null;
    }

    /**
     * 终止后，单据的人员变动（待生效的变动）作废
     */
    default void syncHPFSAfterTerminate(DynamicObject regBill) {
        // The bill itself is passed, with bemployee naming its employee field, under the operation
        // type that discards the scheduled change.
        PerChgBizUtils.personChangeRecord(new DynamicObject[] {regBill}, "bemployee",
            PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
    }

    /**
     * 员工ID -> 其当前的用工关系状态（入职关系 hrpi_empentrel）；无时不在其中
     */
    default Map<Long, DynamicObject> getLabStatusByEmpId(List<Long> employeeIds) {
        Map<Long, DynamicObject> statuses = new HashMap<>(employeeIds.size());
        for (DynamicObject entryRelation : new HRBaseServiceHelper("hrpi_empentrel").query("employee,laborrelstatus",
            new QFilter[] {new QFilter("employee", "in", employeeIds)})) {
            // Relations without a status are skipped, so a missing key means either no relation or
            // no status. If one employee has several relations, the last one read wins.
            if (entryRelation.getDynamicObject("laborrelstatus") != null) {
                statuses.put(entryRelation.getLong("employee.id"), entryRelation.getDynamicObject("laborrelstatus"));
            }
        }
        return statuses;
    }

    /**
     * 员工的用工关系状态须为试用中：不是时记为不通过（RegBillServiceEnum.ERROR）
     *
     * @return 是否命中
     */
    default boolean validateLabStatus(DynamicObject regBill, Map<String, List<String>> errorMap,
        DynamicObject labStatus, Boolean fromList) {
        // The result means "error added", not "valid": false is returned when the employee's
        // status class is probation. A null status counts as not on probation.
        if (labStatus != null && LabRelConstants.PROBATION.equals(labStatus.getLong("labrelstatuscls.id"))) {
            return false;
        }
        // errorMap must already hold a list under the ERROR code, or get returns null and add
        // throws.
        errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString(
            "%s：试用中的员工才可申请转正，请检查该员工当前的用工关系状态", "IPersonAboutService_0", "hr-hdm-business",
            regBill.getString("person.name")));
        return true;
    }

    /**
     * 批量的人员变动交叉校验：success，data（档案的从业关系ID -> 冲突的人员变动）
     */
    default Map<String, Object> doPersonCrossValidateBatch(List<DynamicObject> regBills) {
        // Each bill becomes an employeeId and billNo pair for a single batch call.
        List<Map<String, Object>> params = new ArrayList<>(regBills.size());
        for (DynamicObject regBill : regBills) {
            Map<String, Object> param = new HashMap<>(2);
            param.put("employeeId", regBill.getLong("bemployee.id"));
            param.put("billNo", regBill.getString("billno"));
            params.add(param);
        }
        // Results come keyed by employee ID and are re-keyed below by the file's depemp_id.
        Map<Long, List<Map<String, Object>>> crossByEmployee = PerChgBizUtils.getBatchCrossValidateResult(params);
        Map<Long, List<Map<String, Object>>> crossByDepEmp = new HashMap<>(regBills.size());
        for (DynamicObject regBill : regBills) {
            List<Map<String, Object>> crosses = crossByEmployee.get(regBill.getLong("bemployee.id"));
            if (crosses != null) {
                // Bills without conflicts are left out. Two bills sharing a depemp_id keep the
                // later bill's list.
                crossByDepEmp.put(regBill.getDynamicObject("ermanfile").getLong("depemp_id"), crosses);
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        // success is always true here; conflicts are reported only through data.
        result.put("success", Boolean.TRUE);
        result.put("data", crossByDepEmp);
        return result;
    }

    /**
     * 员工另有待生效的人员变动时不可申请转正：记为不通过（RegBillServiceEnum.ERROR）
     *
     * @return 是否命中
     */
    default boolean doPersonCrossValidateForBatch(DynamicObject regBill, Map<String, List<String>> errorMap,
        List<Map<String, Object>> crosses) {
        // A null or empty list means no conflicting change, so nothing is recorded.
        if (crosses == null || crosses.isEmpty()) {
            return false;
        }
        // Only the first conflict's actionName appears. Example: person name N and first action A
        // give "N：存在A，不可申请转正".
        errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString("%1$s：存在%2$s，不可申请转正",
            "IPersonAboutService_1", "hr-hdm-business", regBill.getString("person.name"),
            crosses.get(0).get("actionName")));
        return true;
    }
}
