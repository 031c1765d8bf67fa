package kd.hr.hdm.opplugin.reg;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;

/**
 * 转正信息页撤回问询（retractask）、考评（retractexam）：所选明细的消息收回，明细不再是最新的
 */
public class RegRetractOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        HRBaseServiceHelper details = "retractask".equals(e.getOperationKey())
            ? RegAskServiceHelper.DETAILS_SERVICE_HELPER : RegExamServiceHelper.DETAILS_SERVICE_HELPER;
        RegMessageServiceHelper.retractMessage(details.loadDynamicObject(Long.valueOf(getOption().getVariableValue(
            "CURRENT_SELECT_ROW_ID"))).getLong("message"));
    }
}
