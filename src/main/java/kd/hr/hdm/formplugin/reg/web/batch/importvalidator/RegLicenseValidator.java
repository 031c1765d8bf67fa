/*
 * Import validator with the BEFORE role that checks, for each imported row that passed earlier
 * checks, that its person holds a 转正 license, and writes the service's message as the row's error
 * otherwise.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.RegServiceHelper;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

/**
 * 引入行的转正许可：已通过前面校验的行，其人员须有转正许可
 */
public class RegLicenseValidator extends AbstractEntryValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        for (ImportBillData importBillData : list) {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // && binds tighter than ||, so a row is skipped when MustInputPass or validatorflag is
            // present and false; rows lacking both keys are checked.
            if (entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")
                || entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag")) {
                continue;
            }
            // A missing person id is sent as 0, as in RegPageUtils.haveLicence.
            Long personId = entry.getJSONObject("ermanfile").getLong("person_id");
            String message = HRCertValidateServiceHelper.getValidataMsg(personId == null ? 0L : personId,
                ResManager.loadKDString("转正", "RegLicenseValidator_0", "hr-hdm-formplugin"));
            if (HRStringUtils.isNotEmpty(message)) {
                // Any non-empty message marks the row with that error.
                RegServiceHelper.writeErrorInfo(importBillData, importLog, message);
            }
        }
    }
}
