/*
 * Links part-time bills to the hpfs person change record service. It turns bills into change
 * records, and turns pending change records into cross-validation conflicts for a batch of
 * employees. Each direction makes a single invokeHRService call per batch.
 */
package kd.hr.hdm.business.domain.parttime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * 兼职单的人员变动记录
 */
public final class PerChgBizUtils {

    private PerChgBizUtils() {
    }

    /**
     * 每张兼职单记一条人员变动（单据、人员、员工、变动操作、生效日期）
     */
    public static void personChangeRecord(DynamicObject[] bills, PerChgBizOperateType operateType) {
        // Part-time bills keep their employee in primaryemployee, so this overload fixes that
        // field.
        personChangeRecord(bills, "primaryemployee", operateType);
    }

    /**
     * 每张单据记一条人员变动，员工取自单据的该字段
     */
    public static void personChangeRecord(DynamicObject[] bills, String employeeField, PerChgBizOperateType operateType) {
        List<Map<String, Object>> records = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> record = new HashMap<>(8);
            record.put("billid", bill.getLong("id"));
            record.put("billno", bill.getString("billno"));
            record.put("personid", bill.getLong("person.id"));
            // employeeField names a reference field on the bill, and its id is read as
            // employeeField + ".id", for example "primaryemployee.id".
            record.put("employeeid", bill.getLong(employeeField + ".id"));
            record.put("affaction", bill.getLong("affaction.id"));
            record.put("effectdate", bill.getDate("effectdate"));
            // The enum constant's name is sent, so renaming a constant changes the stored operate
            // type.
            record.put("operatetype", operateType.name());
            records.add(record);
        }
        // All records go in one call. An empty bill array still makes the call, with an empty
        // list.
        HRMServiceHelper.invokeHRService("hpfs", "IPersonChangeRecordService", "personChangeRecord",
            new Object[] {records});
    }

    /**
     * 批量的人员变动交叉校验：员工另有待生效的人员变动时不可发起（crossValidNoti 为 3）。员工ID -> 冲突（billNoSource 发起的单据、
     * billNo 冲突的单据、actionName 冲突的变动）
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, List<Map<String, Object>>> getBatchCrossValidateResult(List<Map<String, Object>> params) {
        // employeeId is parsed through its string form, so Integer, Long or numeric String values
        // all work. A null value becomes "null" and throws NumberFormatException.
        List<Long> employeeIds = params.stream().map(param -> Long.valueOf(String.valueOf(param.get("employeeId"))))
            .collect(Collectors.toList());
        // One remote call fetches the pending records for all employees at once, keyed by employee
        // id.
        Map<Long, List<Map<String, Object>>> pending = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
            .invokeHRService("hpfs", "IPersonChangeRecordService", "getPendingChangeRecords", new Object[] {employeeIds});
        Map<Long, List<Map<String, Object>>> result = new HashMap<>(params.size());
        for (Map<String, Object> param : params) {
            Long employeeId = Long.valueOf(String.valueOf(param.get("employeeId")));
            // An employee with no pending records adds nothing, so it is absent from the result
            // instead of mapped to an empty list.
            for (Map<String, Object> record : pending.getOrDefault(employeeId, new ArrayList<>())) {
                Map<String, Object> cross = new HashMap<>(4);
                cross.put("billNoSource", param.get("billNo"));
                cross.put("crossValidNoti", "3");
                cross.put("actionName", record.get("actionName"));
                cross.put("billNo", record.get("billNo"));
                // Two params for the same employee both add their conflicts under that id, each
                // tagged with its own billNoSource.
                result.computeIfAbsent(employeeId, id -> new ArrayList<>()).add(cross);
            }
        }
        return result;
    }
}
