/*
 * Records import-row errors. Each error is written to the import log at the row's start index, and
 * the row's entry is flagged so later checks skip it.
 */
package kd.hr.hdm.business.reg;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/**
 * 转正的公共处理
 */
public final class RegServiceHelper {

    private RegServiceHelper() {
    }

    /**
     * 引入行的错误：记入日志，该行不再参与后续校验（validatorflag）
     */
    public static void writeErrorInfo(ImportBillData importBillData, ImportLog importLog, String message) {
        importLog.writeErrorLog(importBillData.getStartIndex(), message);
        // The row data must contain an entryentity object. Setting validatorflag to false excludes
        // the row from further validation.
        importBillData.getData().getJSONObject("entryentity").put("validatorflag", false);
    }

    /**
     * 引入行的人员档案校验错误
     */
    public static void writeErmanFileErrorInfo(ImportBillData importBillData, ImportLog importLog, String message) {
        writeErrorInfo(importBillData, importLog, message);
    }
}
