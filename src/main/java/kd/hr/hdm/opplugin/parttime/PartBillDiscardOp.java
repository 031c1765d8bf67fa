/*
 * Runs inside the operation's transaction. It reads failIds from the operation variables and keeps
 * only the bills whose id is not in that list. It passes those bills to discardWorkFlow and
 * discardEntryBills of BatchParttimeTerminateConfirmEdit with the current date, saves them through
 * ParttimeApplyRepository, and records a person change of type CHGOPERATION_DISCARDSCHEDULE.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.formplugin.parttime.web.batch.BatchParttimeTerminateConfirmEdit;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

/**
 * 兼职单列表终止：不在 failIds（校验不通过的单据）中的单据，如批量兼职终止其单据一样废弃流程、置为已废弃并记人员变动
 */
public class PartBillDiscardOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String failIds = getOption().getVariableValue("failIds");
        // failIds is a JSON array of ids; when it is absent, every bill is processed.
        List<Number> fails = failIds == null ? Collections.emptyList()
            : SerializationUtils.fromJsonString(failIds, List.class);
        DynamicObject[] bills = Arrays.stream(e.getDataEntities())
            .filter(bill -> fails.stream().noneMatch(id -> id.longValue() == bill.getLong("id")))
            .toArray(DynamicObject[]::new);
        Arrays.stream(bills).forEach(BatchParttimeTerminateConfirmEdit::discardWorkFlow);
        BatchParttimeTerminateConfirmEdit.discardEntryBills(bills, new Date());
        ParttimeApplyRepository.getInstance().update(bills);
        PerChgBizUtils.personChangeRecord(bills, PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
    }
}
