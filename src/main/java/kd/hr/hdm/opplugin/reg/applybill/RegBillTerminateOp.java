/*
 * Before the terminate transaction, if the caller passed a fails map, builds a confirmation that
 * lists the blocked bills' numbers and the count of the rest, and attaches the variables for the
 * second run. Without that variable the operation proceeds untouched.
 */
package kd.hr.hdm.opplugin.reg.applybill;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 转正单列表终止流程：部分单据不可终止时（fails：转正状态 -> 单据ID），提示这些单据并询问是否继续；
 * 继续时以 confirmCallback、successPkIds（可终止的单据）重新执行，由列表打开终止确认
 */
public class RegBillTerminateOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (!getOption().containsVariable("fails")) {
            return;
        }
        // Read as a raw Map, so numeric ids arrive as Number subtypes (an Integer or a Long by
        // size) and are converted with longValue below.
        Map<String, List<Number>> failMap = SerializationUtils.fromJsonString(getOption().getVariableValue("fails"),
            Map.class);
        // The status keys only group the ids; all groups merge into one set.
        Set<Long> failIds = failMap.values().stream().flatMap(List::stream).map(Number::longValue)
            .collect(Collectors.toSet());
        // Numbers are taken only from bills in this operation, in entity order, joined with 、.
        String failBillNos = Arrays.stream(e.getDataEntities()).filter(bill -> failIds.contains(bill.getLong("id")))
            .map(bill -> bill.getString("billno")).collect(Collectors.joining("、"));
        // The remaining ids keep entity order; if every bill failed, the list is empty and the
        // message reports 0 bills.
        List<Long> successPkIds = Arrays.stream(e.getDataEntities()).map(bill -> bill.getLong("id"))
            .filter(id -> !failIds.contains(id)).collect(Collectors.toList());
        Map<String, String> variables = new HashMap<>(2);
        variables.put("confirmCallback", "1");
        variables.put("successPkIds", SerializationUtils.toJsonString(successPkIds));
        getOperationResult().setConfirm(ResManager.loadKDString("以下单据不可终止转正流程：%1$s。是否继续终止其余%2$s张单据的转正流程？",
            "RegBillTerminateOp_0", "hr-hdm-opplugin", failBillNos, successPkIds.size()), variables);
    }
}
