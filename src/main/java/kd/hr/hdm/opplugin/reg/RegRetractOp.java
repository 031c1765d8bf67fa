/*
 * After a retract operation, reloads the selected detail, withdraws its message and recomputes the
 * employee's status and conclusion through the inquiry or evaluation flow.
 */
package kd.hr.hdm.opplugin.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;

/**
 * 转正信息页撤回问询（retractask）、考评（retractexam），工作台撤回问询（regaskunsubmit）、考评（regexamunsubmit）：所选明细的消息收回，
 * 明细不再是最新的；状态与结论随最新明细，同发起、回复后
 */
public class RegRetractOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Any key containing ask uses the inquiry helpers and prefix; every other key falls to the
        // evaluation ones.
        RegAskOp op = e.getOperationKey().contains("ask") ? new RegAskOp() : new RegExamOp();
        // Only the single row named in CURRENT_SELECT_ROW_ID is handled; a missing variable makes
        // Long.valueOf throw.
        DynamicObject detail = op.details.loadDynamicObject(Long.valueOf(getOption().getVariableValue(
            "CURRENT_SELECT_ROW_ID")));
        RegMessageServiceHelper.retractMessage(detail.getLong("message"));
        op.follow(detail.getLong("bemployee"), detail.getLong("person.id"));
    }
}
