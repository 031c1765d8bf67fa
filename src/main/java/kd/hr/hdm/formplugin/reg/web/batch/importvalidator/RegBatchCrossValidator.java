/*
 * Checks each imported regularization row against other personnel changes already under way for
 * the same person, and writes an error to the row when a blocking conflict is found. validate
 * first draws one bill number per row from the hdm_entryregbill code rule and stamps it on the row
 * as ebillno. It then builds a parameter map for each row that passed earlier checks and has an
 * ermanfile id, and sends all the maps to PerChgBizUtils in one batch call. The results are
 * grouped back by billNoSource, matched to rows through ebillno, and passed to dealCrossValidate,
 * which turns the level "3" conflicts into one error message.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.reg.RegServiceHelper;
import kd.hr.hdm.business.repository.RegEntryRepository;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

/**
 * =============================================================================
 *
 * @Description: 跨业务校验
 * ============================================================================
 */
public class RegBatchCrossValidator extends AbstractEntryValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(RegBatchCrossValidator.class);


    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }


    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {

        // One empty bill object is passed per row, so the code rule service is asked for one
        // number per row and index i below picks row i's number.
        List<DynamicObject> entryRegBillList = list.stream().map(temp -> RegEntryRepository.getInstance().generateEmptyDynamicObject()).collect(Collectors.toList());
        List<String> batchRegentryNumbers = CodeRuleServiceHelper.getNumbers("hdm_entryregbill", entryRegBillList);
        // key ebilno value importBillData
        Map<String,ImportBillData> entryMap = new HashMap<>(list.size());
        List<Map<String,Object>> params = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            ImportBillData importBillData = list.get(i);
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // The number is stamped before the skip checks, so skipped rows still carry an
            // ebillno; it is also the key that links cross-check results back to the row.
            entry.put("ebillno" , batchRegentryNumbers.get(i));
            // Rows already failed by an earlier check, where MustInputPass or validatorflag is
            // present and false, are left out of the batch call.
            if ((entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) || (entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag"))) {
                continue;
            }
            JSONObject ermanfile = entry.getJSONObject("ermanfile");
            // A row whose ermanfile has no id gets no cross check and so no error from this
            // validator.
            if(!ermanfile.containsKey("id")){
                continue;
            }
            Map<String,Object> param = new HashMap<>();
            param.put("billNo",entry.getString("ebillno"));
            param.put("actionId",entry.getJSONObject("affaction").getString("id"));
            // When the row has no effectdate, the effective time falls back to the file's
            // preregulardate, sent as epoch milliseconds.
            param.put("effectTime",entry.getDate("effectdate") == null ? ermanfile.getDate("preregulardate").getTime():entry.getDate("effectdate").getTime());
            param.put("personId",ermanfile.getString("person_id"));
            param.put("employeeId",ermanfile.getString("employee_id"));
            param.put("managingScopeId",ermanfile.getString("cmpemp_id"));
            param.put("depEmpId", ermanfile.getString("depemp_id"));
            entryMap.put(entry.getString("ebillno"),importBillData);
            params.add(param);
        }
        //批量交叉校验
        Map<Long,List<Map<String, Object>>>  batchCrossValidateResult = PerChgBizUtils.getBatchCrossValidateResult(params);
        for (Map.Entry<Long,List<Map<String,Object>>> result : batchCrossValidateResult.entrySet()) {
            if (ObjectUtils.isEmpty(result.getValue())) {
                continue;
            }
            List<Map<String, Object>> crossList = result.getValue();
            // Each outer result list is regrouped by billNoSource, the ebillno sent in, so all of
            // a row's conflicts in that list produce a single message.
            Map<String,List<Map<String,Object>>> crossMap = crossList.stream().collect(Collectors.groupingBy(cross ->  String.valueOf(cross.get("billNoSource"))));
            for (Map.Entry<String,List<Map<String,Object>>> cross : crossMap.entrySet()) {
                String ebillNo = cross.getKey();
                List<Map<String,Object>> crossValidateList = cross.getValue();
                // Groups whose billNoSource matches no row sent in this call are ignored.
                if (ObjectUtils.isEmpty(crossValidateList) || !entryMap.containsKey(ebillNo)) {
                    continue;
                }
                dealCrossValidate(crossValidateList, entryMap.get(ebillNo), importLog);
            }
        }



    }

    /**
     * Collects every conflict whose crossValidNoti is "3" as actionName（billNo）、 and, if there is
     * at least one, writes a single error naming the person and the conflicts; conflicts at other
     * levels add nothing.
     */
    private void dealCrossValidate(List<Map<String,Object>> crossValidateList,ImportBillData importBillData,ImportLog importLog) {
        StringBuilder errorMsgSb = new StringBuilder();
        for (Map<String, Object> crossMap : crossValidateList) {
            String crossValidateRange = (String) crossMap.get("crossValidNoti");
            String actionName = (String) crossMap.get("actionName");
            String crossBillNo = (String) crossMap.get("billNo");
            StringBuilder sb = new StringBuilder().append(actionName).append("（").append(crossBillNo).append("）").append("、");
            // 强校验
            if (HRStringUtils.equals("3",crossValidateRange)) {
                errorMsgSb.append(sb);
            }
        }
        // The trailing 、 is cut off, so conflicts A with bill B1 and C with bill C2 read
        // A（B1）、C（C2） in the message.
        if (errorMsgSb.length()>0) {
            String personName = importBillData.getData().getJSONObject("entryentity").getJSONObject("ermanfile").getString("ermanfileNameInDb");
            String errorMsg = ResManager.loadKDString("检测到%1$s已发生%2$s，不可发起转正",
                    "RegBatchCrossValidator_0", "hr-hdm-formplugin", personName,errorMsgSb.substring(0,errorMsgSb.length() - 1));
            RegServiceHelper.writeErrorInfo(importBillData, importLog, errorMsg);
        }
    }


}
