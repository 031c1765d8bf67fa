/*
 * Validates the per-person transfer bills behind a batch transfer and turns the results into a
 * summary map. submitValidate first runs submitEffectValidate on the entry bills, then adds a
 * status error to every DataDiv when the batch bill is not in status A. submitEffectValidate wraps
 * each bill in a DataDiv with no status check. It then passes the same list through crossValidate
 * and three ITransferValidatorService predicates, each recording failures in the DataDiv contexts.
 * buildOperateInfoByValResult counts a DataDiv as failed when its context holds any result.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

/**
 * 批量调配单校验：对每个调动人员的调配单校验，汇总为操作结果
 */
public interface IBatchTransferValidatorService {

    static IBatchTransferValidatorService getInstance() {
        return new IBatchTransferValidatorService() {
        };
    }

    /**
     * 提交：批量单须为暂存，各人员另做提交并生效的校验
     */
    default List<DataDiv> submitValidate(DynamicObject batchBill, List<DynamicObject> entryBills, String menuflag) {
        // Per-person checks run even when the batch status is wrong, so each person's message list
        // can hold both kinds of failure.
        List<DataDiv> dataDivs = submitEffectValidate(entryBills, menuflag);
        if (!"A".equals(batchBill.getString("billstatus"))) {
            // The status error goes into every person's context, so all of them then count as
            // failed.
            dataDivs.forEach(dataDiv -> dataDiv.getValidatorContext().addValidateResult("billstatus",
                ResManager.loadKDString("只可提交暂存的批量调动单。", "IBatchTransferValidatorService_0", "hr-hdm-business")));
        }
        return dataDivs;
    }

    /**
     * 提交并生效：人员没有同一日期的其他调配单，没有未完成的人员变动，调入基础资料可用，调动日期不早于调入组织、公司的成立日期
     */
    default List<DataDiv> submitEffectValidate(List<DynamicObject> entryBills, String menuflag) {
        // The callback always returns null, so no bill is rejected for its status at this step.
        List<DataDiv> dataDivs = TransferValidatorServiceImpl.validate(entryBills, bill -> null);
        dataDivs.forEach(TransferValidatorServiceImpl::crossValidate);
        ITransferValidatorService validator = ITransferValidatorService.getInstance();
        // Employee ids come from each bill's bemployee. The boolean from test is ignored, so later
        // checks run even after earlier failures.
        validator.validateExteranlProfileAndChgRecord(entryBills.stream().map(bill -> bill.getLong("bemployee.id"))
            .collect(Collectors.toList())).test(dataDivs);
        validator.validateBaseDataEnable(ResManager.loadKDString("提交", "IBatchTransferValidatorService_1",
            "hr-hdm-business")).test(dataDivs);
        validator.validateBusinessFieldEffectDate("0", menuflag, "hdm_transfer_org_createdate_savevalidate",
            "hdm_transfer_company_createdate_savevalidate").test(dataDivs);
        return dataDivs;
    }

    /**
     * 操作结果：operatetype、sumperson、successperson、failperson、errorreason（首个失败原因），及失败明细的表头、数据
     */
    default Map<String, Object> buildOperateInfoByValResult(List<DataDiv> dataDivs, TransferOperateTypeEnum operateType) {
        // Example: five DataDivs, two of them with non-empty results, give sumperson 5,
        // successperson 3 and failperson 2, with errorreason taken from the first failed one.
        List<DataDiv> failed = dataDivs.stream()
            .filter(dataDiv -> !dataDiv.getValidatorContext().getValidateResult().isEmpty()).collect(Collectors.toList());
        Map<String, Object> result = new HashMap<>(8);
        result.put("operatetype", operateType.getType());
        result.put("sumperson", dataDivs.size());
        result.put("successperson", dataDivs.size() - failed.size());
        result.put("failperson", failed.size());
        // An empty string when nothing failed; otherwise only the first failure's messages, joined
        // by map2String.
        result.put("errorreason", failed.isEmpty() ? "" : failed.get(0).getValidatorContext().map2String());
        ITransferBillListService listService = ITransferBillListService.getInstance();
        // Header and rows both use the batch menu flag from menuflagOf and the hdm_operateresult
        // entity.
        result.put("headDataList", listService.initCommitConfirmExcelHead(operateType.getName(), menuflagOf(), "hdm_operateresult"));
        result.put("exportDataList", listService.initCommitConfirmExportData(dataDivs, menuflagOf(), "hdm_operateresult"));
        return result;
    }

    /**
     * 批量调动的菜单标识
     */
    static String menuflagOf() {
        return "batch";
    }
}
