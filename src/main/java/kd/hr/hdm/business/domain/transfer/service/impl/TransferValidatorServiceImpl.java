package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 调配单校验服务实现
 */
public class TransferValidatorServiceImpl implements ITransferValidatorService {

    public static final TransferValidatorServiceImpl INSTANCE = new TransferValidatorServiceImpl();

    /**
     * 须为启用状态的调入基础资料
     */
    private static final List<String> ENABLE_BASEDATA_FIELDS = Arrays.asList("acompany", "aorg", "aposition",
            "astposition", "ajob", "abaselocation");

    /**
     * 调配已结束的状态：已调动、已终止
     */
    private static final List<String> FINISHED_TRANSFER_STATUS = Arrays.asList("2", "3");

    private static final List<String> UNSUBMIT_BILL_STATUS = Arrays.asList("B", "D");

    @Override
    @SuppressWarnings("unchecked")
    public Predicate<List<DataDiv>> validateExteranlProfileAndChgRecord(List<Long> employeeIds) {
        return dataDivs -> {
            List<Long> pending = (List<Long>) HRMServiceHelper.invokeHRService("hpfs", "IPersonChangeRecordService",
                    "getPendingEmployeeIds", new Object[]{employeeIds});
            boolean valid = true;
            for (DataDiv dataDiv : dataDivs) {
                if (pending.contains(dataDiv.getDataEntity().getLong("bemployee.id"))) {
                    dataDiv.getValidatorContext().addValidateResult("chgrecord", ResManager.loadKDString(
                            "该员工有未完成的人员变动记录，请处理后再操作。", "TransferValidatorServiceImpl_0",
                            "hr-hdm-business"));
                    valid = false;
                }
            }
            return valid;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String operateName) {
        return dataDivs -> {
            boolean valid = true;
            for (DataDiv dataDiv : dataDivs) {
                DynamicObject bill = dataDiv.getDataEntity();
                List<String> disabled = ENABLE_BASEDATA_FIELDS.stream()
                        .map(field -> bill.containsProperty(field) ? bill.getDynamicObject(field) : null)
                        .filter(value -> value != null && value.containsProperty("enable")
                                && "0".equals(value.getString("enable")))
                        .map(value -> value.getString("name")).collect(Collectors.toList());
                if (!disabled.isEmpty()) {
                    dataDiv.getValidatorContext().addValidateResult("basedataenable", ResManager.loadKDString(
                            "%1$s失败：%2$s已禁用。", "TransferValidatorServiceImpl_1", "hr-hdm-business",
                            operateName, String.join("、", disabled)));
                    valid = false;
                }
            }
            return valid;
        };
    }

    @Override
    public List<DataDiv> batchUnsubmitValidate(List<DynamicObject> bills, String menuflag) {
        return bills.stream().map(bill -> {
            DataDiv dataDiv = new DataDiv(bill, new ValidateContext());
            if (!UNSUBMIT_BILL_STATUS.contains(bill.getString("billstatus"))) {
                dataDiv.getValidatorContext().addValidateResult("billstatus", ResManager.loadKDString(
                        "只可撤销审批状态=已提交/审核中的单据", "TransferValidatorServiceImpl_2", "hr-hdm-business"));
            } else if (!TransferCommonUtil.isOrginator(menuflag, bill.getString("originator"))) {
                dataDiv.getValidatorContext().addValidateResult("originator", ResManager.loadKDString(
                        "只有发起方可以撤销单据。", "TransferValidatorServiceImpl_3", "hr-hdm-business"));
            }
            return dataDiv;
        }).collect(Collectors.toList());
    }

    @Override
    public String checkRepeatByErmanfile(Map<String, Object> erManFile) {
        QFilter filter = new QFilter("ermanfile", "=", erManFile.get("id"))
                .and("transferstatus", "not in", FINISHED_TRANSFER_STATUS)
                .and("billstatus", "!=", "F");
        DynamicObject[] bills = TransferBillRepository.getInstance().query("billno", new QFilter[]{filter});
        if (bills.length == 0) {
            return null;
        }
        return ResManager.loadKDString("该人员已有进行中的调配单%s，不能重复发起。", "TransferValidatorServiceImpl_4",
                "hr-hdm-business", bills[0].getString("billno"));
    }
}
