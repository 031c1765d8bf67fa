/*
 * Rejects imported regularization rows whose person already has another regularization bill that
 * still counts, reporting the number of that bill or of the batch bill that holds it. validate
 * keys the rows that passed earlier checks by ermanfile id and queries apply bills for those
 * files. It leaves out abandoned, deleted and pending-confirmation bills, as well as status 1010
 * bills that were approved or rejected. A standalone bill produces an error at once. Bills that
 * carry a batch id (mid) are grouped by that id, the batch bills are then loaded, and each grouped
 * row receives an error citing the batch bill number.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.RegServiceHelper;
import kd.hr.hdm.business.repository.BatchRegRepository;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

/**
 * 转正的唯一性校验
 * ============================================================================
 */
public class RegBillUniqueValidator extends AbstractEntryValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(RegBillUniqueValidator.class);
    /**
     * Batch id whose own bills are left out of the duplicate search when its value is positive; it
     * is parsed from its string form, so it must print as a long.
     */
    private Object pkValue;

    public RegBillUniqueValidator(Object pkValue) {
        this.pkValue = pkValue;
    }


    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        Map<Long, List<ImportBillData>> map = new HashMap<>();
        Map<Long, ImportBillData> importDataMap = list.stream().filter(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            if ((entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) || (entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag"))) {
                return false;
            }
            return true;
        }).collect(Collectors.toMap(importBillData -> importBillData.getData().getJSONObject("entryentity").getJSONObject("ermanfile").getLong("id"), Function.identity(), (oldV, newV) -> oldV));
        QFilter ermanfileFilter = new QFilter("ermanfile", "in", importDataMap.keySet());
        // A value of zero or less adds no exclusion, so every matching bill for the files counts.
        if (Long.parseLong(pkValue.toString()) > 0L) {
            ermanfileFilter.and(new QFilter("mid", "!=", pkValue));
        }
        // Abandoned, deleted and pending-personnel-confirm bills never count as existing
        // transactions.
        QFilter billstatusFilter = new QFilter("billstatus", "not in", new String[]{RegBillStatusEnum.ABANDONED.getCode(), RegBillStatusEnum.DELETED.getCode(), RegBillStatusEnum.PENDING_PERSONNEL_CONFIRM.getCode()});
        DynamicObject[] regbasebills = RegApplyRepository.getRepository().query("ermanfile.id, regstatus,"
                + "billstatus, auditstatus, billno, id, mid, regcategory,regcomment.id", new QFilter[]{ermanfileFilter, billstatusFilter});
        for (DynamicObject regbasebill : regbasebills) {
            String regstatus = regbasebill.getString("regstatus");
            // 转正状态为1010且已审批通过或已驳回的单据不参与唯一性校验
            if (("1010".equals(regstatus) && RegBillStatusEnum.APPROVEPASSED.getCode().equals(regbasebill.getString("billstatus"))) || ("1010".equals(regstatus) && RegBillStatusEnum.APPROVEREJECTED.getCode().equals(regbasebill.getString("billstatus")))) {
                continue;
            }
            long ermanfileId = regbasebill.getLong("ermanfile.id");
            // Bills whose file id is not a key of the row map are skipped, since there is no row
            // to attach the error to.
            if (!importDataMap.containsKey(ermanfileId)) {
                continue;
            }
            ImportBillData importBillData = importDataMap.get(ermanfileId);
            long mid = regbasebill.getLong("mid");
            // 属于批量单的按批量单分组，稍后报批量单的单据编码
            if (mid != 0L) {
                List<ImportBillData> ibds = map.getOrDefault(mid, new ArrayList<>());
                ibds.add(importBillData);
                map.put(mid, ibds);
            } else {
                // For a standalone bill, the error cites that bill's own number and the person's
                // name from ermanfileNameInDb.
                RegServiceHelper.writeErrorInfo(importBillData, importLog, String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到%1$s存在其他的转正事务，单据编码为%2$s，不可重复发起。", "RegBillUniqueValidator_0", "hr-hdm-formplugin", new Object[0]),
                        importBillData.getData().getJSONObject("entryentity").getJSONObject("ermanfile").getString("ermanfileNameInDb"), regbasebill.getString("billno")));

            }
        }
        if (map.isEmpty()) {
            return;
        }
        // Batch bills are loaded in one query only to read their numbers; rows under an id that
        // the query does not return get no error.
        DynamicObject[] batchRegs = BatchRegRepository.getInstance().queryByIds("billno, id", map.keySet());
        if (batchRegs == null || batchRegs.length == 0) {
            return;
        }
        for (DynamicObject batchReg : batchRegs) {
            long applyId = batchReg.getLong("id");
            // Each returned id is one of the requested keys, so the lookup finds that batch's
            // grouped rows, and each of those rows gets the batch bill number.
            List<ImportBillData> importBillDatas = map.get(applyId);
            importBillDatas.forEach(importBillData -> RegServiceHelper.writeErrorInfo(importBillData, importLog,
                    String.format(Locale.ROOT, ResManager.loadKDString("检测到%1$s存在其他的转正事务，单据编码为%2$s，不可重复发起。", "RegBillUniqueValidator_0", "hr-hdm-formplugin", new Object[0]),
                    importBillData.getData().getJSONObject("entryentity").getJSONObject("ermanfile").getString("ermanfileNameInDb"), batchReg.getString("billno"))));
        }
    }
}
