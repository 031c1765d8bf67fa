/*
 * Checks each imported batch regularization entry for the archive number, change action, comment,
 * category and process-visibility flag. If any are missing, it writes one error listing them and
 * sets MustInputPass to false so RegEntryErmanFileValidator skips the entry.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.RegServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

/**
 * 批量转正申请单分录必填项验证
 */
public class RegEntryMustInputValidator extends AbstractEntryValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // REPLACE role: this check is declared to take the place of the default required-field
        // validation.
        return ValidatorOrderEnum.REPLACE;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        list.forEach(importBillData -> {
            List<String> errors = new ArrayList<>();
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // The archive counts as missing when its object is absent or has no number.
            if (entry.getJSONObject("ermanfile") == null || !entry.getJSONObject("ermanfile").containsKey("number")) {
                errors.add(ResManager.loadKDString("*工号", "BatchRegEntryImportPlugin_0", "hr-hdm-formplugin" ));
            }

            if (entry.getJSONObject("affaction") == null) {
                errors.add(ResManager.loadKDString("*变动操作.名称", "BatchRegEntryImportPlugin_4", "hr-hdm-formplugin" ));
            }

            if (entry.getJSONObject("regcomment") == null) {
                errors.add(ResManager.loadKDString("*转正意见.名称", "BatchRegEntryImportPlugin_2", "hr-hdm-formplugin" ));
            }

            if (entry.getJSONObject("regcategory") == null) {
                errors.add(ResManager.loadKDString("*转正分类", "BatchRegEntryImportPlugin_3", "hr-hdm-formplugin" ));
            }

            // Only presence is checked here; that the value is a Boolean is checked in
            // RegEntryErmanFileValidator.
            if (entry.get("isviewflow") == null) {
                errors.add(ResManager.loadKDString("*是否允许员工可见流程", "BatchRegEntryImportPlugin_6", "hr-hdm-formplugin" ));
            }

            if (!errors.isEmpty()) {
                // Missing labels are joined with "、" into one message, e.g. "*工号、*转正分类".
                String errorMsg = errors.stream().collect(Collectors.joining("、"));


                RegServiceHelper.writeErrorInfo(importBillData, importLog, ResManager.loadKDString("必录项未录入：%s", "RegEntryMustInputValidator_0", "hr-hdm-formplugin", new Object[]{errorMsg}));
                // Entries that pass never get this key, and RegEntryErmanFileValidator treats an
                // absent key as passed.
                entry.put("MustInputPass", false);
            }
        });
    }
}
