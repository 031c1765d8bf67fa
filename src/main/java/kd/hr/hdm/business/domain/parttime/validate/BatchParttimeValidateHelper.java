/*
 * Validates batch part-time bills and reports the results. Each entry is carried as a DataValidate
 * that holds one bill and its error list. saveValidate appends errors to those lists in place, and
 * buildOperateInfo later reads the same lists to count successes and failures and to build the
 * failure export, so validation must run first. validateAffiliationOrg checks the organization
 * rule separately and cancels the form operation on any mismatch.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillListService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 批量兼职单的校验：每个兼职人员（兼职单）逐一校验，汇总为操作结果
 */
public final class BatchParttimeValidateHelper {

    /**
     * Single shared instance for the instance methods; the class keeps no state of its own.
     */
    private static final BatchParttimeValidateHelper INSTANCE = new BatchParttimeValidateHelper();

    /**
     * 必填字段：字段、名称
     */
    private static final String[][] REQUIRED_FIELDS = {{"partperson", "兼职人员"}, {"aadminorg", "兼职行政组织"},
        {"effectdate", "兼职开始日期"}, {"affaction", "变动操作"}};

    /**
     * 兼任任职类型（0 标准岗位、1 岗位、2 职位）须填的字段
     */
    private static final String[] POSITION_FIELDS = {"astdposition", "aposition", "bjob"};

    private BatchParttimeValidateHelper() {
    }

    public static BatchParttimeValidateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 必填字段、本单内人员不重复，再做兼职单的离职、主档案变更、进行中兼职申请的校验
     */
    public void saveValidate(DynamicObject batchBill, List<DataValidate<DynamicObject>> dataValidates) {
        // Counts each non-zero part-time person id across all entries before the loop, so
        // duplicates are judged over the whole bill. For example, ids 5, 5 and 8 give 5 -> 2 and 8
        // -> 1.
        Map<Long, Long> personCounts = dataValidates.stream().map(dataValidate -> dataValidate.getData()
            .getLong("partperson.id")).filter(id -> id != 0L).collect(Collectors.groupingBy(id -> id,
                Collectors.counting()));
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            DynamicObject bill = dataValidate.getData();
            for (String[] field : REQUIRED_FIELDS) {
                // Each missing field adds its own message, with the field's display name filling
                // %s.
                if (bill.get(field[0]) == null) {
                    dataValidate.getErrors().add(ResManager.loadKDString("请填写“%s”。",
                        "BatchParttimeValidateHelper_0", "hr-hdm-business", field[1]));
                }
            }
            String positionType = bill.getString("apositiontype");
            // Only types "0", "1" and "2" are checked, each used as an index into POSITION_FIELDS;
            // for example, "1" requires aposition. Any other type, or null, skips this check.
            if (positionType != null && positionType.matches("[012]")
                && bill.get(POSITION_FIELDS[Integer.parseInt(positionType)]) == null) {
                dataValidate.getErrors().add(ResManager.loadKDString("请按兼任任职类型填写兼任岗位、标准岗位或职位。",
                    "BatchParttimeValidateHelper_1", "hr-hdm-business"));
            }
            // An entry with a missing field stops here and never reaches the duplicate or person
            // checks.
            if (!dataValidate.getErrors().isEmpty()) {
                continue;
            }
            // Every entry of a repeated person gets the message, not just the second one.
            if (personCounts.get(bill.getLong("partperson.id")) > 1) {
                dataValidate.getErrors().add(ResManager.loadKDString("同一兼职人员在本单中重复。",
                    "BatchParttimeValidateHelper_2", "hr-hdm-business"));
                continue;
            }
            // && short-circuits, so the checks run in order: the repeat-application check runs
            // only when both the quit and the file-change checks return true.
            if (ParttimeValidateHelper.quitValidate.test(dataValidate)
                && ParttimeValidateHelper.ermanfFileChangeValidate.test(dataValidate)) {
                ParttimeValidateHelper.singleCheckRepeat.test(dataValidate);
            }
        }
    }

    /**
     * 操作结果：operatetype、sumperson、successperson、failperson、errorreason（首个失败原因），及失败明细的表头、数据
     */
    public Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidates,
        TransferOperateTypeEnum operateType) {
        return buildOperateInfo(dataValidates, operateType, "partperson.name", "hdm_parttimeoperateresult");
    }

    /**
     * 批量操作的结果：失败明细的人员取 nameField，表头为结果页 resultPage 的
     */
    public static Map<String, Object> buildOperateInfo(List<DataValidate<DynamicObject>> dataValidates,
        TransferOperateTypeEnum operateType, String nameField, String resultPage) {
        // An entry counts as failed when its error list is non-empty.
        List<DataValidate<DynamicObject>> failed = dataValidates.stream()
            .filter(dataValidate -> !dataValidate.getErrors().isEmpty()).collect(Collectors.toList());
        List<Map<String, Object>> exportData = new ArrayList<>(failed.size());
        for (DataValidate<DynamicObject> dataValidate : failed) {
            Map<String, Object> row = new LinkedHashMap<>(4);
            row.put("billno", dataValidate.getData().getString("billno"));
            row.put("name", dataValidate.getData().getString(nameField));
            // All messages of one entry are joined with a space into a single reason.
            row.put("reason", String.join(" ", dataValidate.getErrors()));
            exportData.add(row);
        }
        Map<String, Object> result = new HashMap<>(8);
        result.put("operatetype", operateType.getType());
        result.put("sumperson", dataValidates.size());
        // successperson is the total minus the failed count, so successperson plus failperson
        // always equals sumperson.
        result.put("successperson", dataValidates.size() - failed.size());
        result.put("failperson", failed.size());
        // errorreason is the joined reason of the first failed entry in input order, or an empty
        // string when none failed.
        result.put("errorreason", exportData.isEmpty() ? "" : exportData.get(0).get("reason"));
        // The head columns come from the commit-confirm head of the result page, titled with the
        // operate type's name; the second argument is passed as null.
        result.put("headDataList", ITransferBillListService.getInstance().initCommitConfirmExcelHead(
            operateType.getName(), null, resultPage));
        result.put("exportDataList", exportData);
        return result;
    }

    /**
     * 兼职行政组织须归属本单的人事管理组织，否则取消操作
     */
    public static void validateAffiliationOrg(BeforeDoOperationEventArgs args, AbstractFormPlugin plugin,
        DynamicObject batchBill, List<DynamicObject> entryBills) {
        long hrOrgId = batchBill.getLong("org.id");
        List<String> names = new ArrayList<>();
        for (DynamicObject entryBill : entryBills) {
            // One lookup per entry, each with a single admin org id.
            List<Map<String, Long>> hrBus = HRServiceUtil.getHrBuByBusinessType(
                Collections.singletonList(entryBill.getLong("aadminorg.id")));
            // The entry's person is listed when its org has no HR unit, or when the first unit
            // differs from the bill's org. The Long from the map is unboxed, so the values compare
            // by number and not by reference.
            if (hrBus.isEmpty() || hrBus.get(0).get("hrBuId") != hrOrgId) {
                names.add(entryBill.getString("partperson.name"));
            }
        }
        if (!names.isEmpty()) {
            // All mismatched names go into one message joined by "、", and the operation is
            // cancelled only once.
            plugin.getView().showErrorNotification(ResManager.loadKDString("%s的兼职行政组织不属于本单的人事管理组织。",
                "BatchParttimeValidateHelper_3", "hr-hdm-business", String.join("、", names)));
            args.setCancel(true);
        }
    }
}
