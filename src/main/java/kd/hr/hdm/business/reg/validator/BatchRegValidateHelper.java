/*
 * Validates the entries of a batch regularization bill one by one and turns the outcome into an
 * operation result. saveAndSubmitValidate adds error messages to each entry's DataValidate, and
 * buildOperateInfoByValResult reads those DataValidates to summarise totals and failures.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

/**
 * 批量转正单的校验：每名待转正人员（转正单）逐一校验，汇总为操作结果
 */
public final class BatchRegValidateHelper {

    private BatchRegValidateHelper() {
    }

    /**
     * 本单内人员不重复，转正分类与转正意见一致，再做转正申请的校验（不通过的记为错误）
     */
    public static void saveAndSubmitValidate(DynamicObject batchBill, List<DynamicObject> entryBills,
        List<DataValidate<DynamicObject>> dataValidates) {
        // Counts entries per employment file id; a count above 1 marks every entry with that file,
        // not only the later ones.
        Map<Long, Long> fileCounts = entryBills.stream().collect(Collectors.groupingBy(
            entry -> entry.getLong("ermanfile.id"), Collectors.counting()));
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            DynamicObject entry = dataValidate.getData();
            if (fileCounts.get(entry.getLong("ermanfile.id")) > 1) {
                dataValidate.getErrors().add(ResManager.loadKDString("同一人员在本单中重复。", "BatchRegValidateHelper_0",
                    "hr-hdm-business"));
            }
            DynamicObject category = entry.getDynamicObject("regcategory");
            // The category's group id must equal the comment id; with no category the check is
            // skipped.
            if (category != null && category.getLong("group.id") != entry.getLong("regcomment.id")) {
                dataValidate.getErrors().add(ResManager.loadKDString("转正分类与转正意见不一致。", "BatchRegValidateHelper_1",
                    "hr-hdm-business"));
            }
            // Runs the single-bill apply checks on this entry alone; only the ERROR messages are
            // copied, and any other keys are ignored.
            Map<String, List<ValidateContentDTO>> messages = RegApplyValidatorHelper.regApplyValidate(
                Collections.singletonList(entry), "operate_event", false, true, false).get(entry.getLong("id"));
            if (messages != null && messages.containsKey(RegApplyValidatorHelper.ERROR)) {
                messages.get(RegApplyValidatorHelper.ERROR).forEach(message -> dataValidate.getErrors()
                    .add(message.getContent()));
            }
        }
    }

    /**
     * 操作结果：operatetype、sumperson、successperson、failperson、errorreason，及失败明细的表头、数据
     */
    public static Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidates,
        TransferOperateTypeEnum operateType) {
        // Delegates to the part-time batch helper, labelling failures by person.name and passing
        // hdm_batchregoperateresult.
        return BatchParttimeValidateHelper.buildOperateInfo(dataValidates, operateType, "person.name",
            "hdm_batchregoperateresult");
    }
}
