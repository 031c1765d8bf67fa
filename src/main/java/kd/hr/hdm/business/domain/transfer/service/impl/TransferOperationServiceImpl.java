/*
 * Terminates transfers, either for a single bill or for the pending entries of a batch bill. Both
 * paths load the record with all fields, then mark each target with the terminated status and the
 * reason typed on the page. They then save, and afterwards send a person change termination notice
 * and a staff termination message for the same targets. A missing record returns false with a
 * refresh message; success returns true with no message.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 调配单操作服务实现：终止调动（单据或批量调配单的待调动分录），记录终止原因，通知人员变动并发送终止消息
 */
public class TransferOperationServiceImpl implements ITransferOperationService {

    public static final TransferOperationServiceImpl INSTANCE = new TransferOperationServiceImpl();

    public Tuple<Boolean, String> handleTermination(Long billId, IDataModel model) {
        DynamicObject bill = TransferBillRepository.getInstance().queryOne("*", billId);
        if (bill == null) {
            return notExists();
        }
        terminate(bill, model);
        TransferBillRepository.getInstance().update(Collections.singletonList(bill));
        notice(Collections.singletonList(bill));
        return new Tuple<>(Boolean.TRUE, null);
    }

    public Tuple<Boolean, String> batchHandleTermination(Long billId, IDataModel model) {
        DynamicObject batch = ITransferBatchService.getInstance().queryOne("*", billId);
        if (batch == null) {
            return notExists();
        }
        // Only entries still pending transfer are terminated and notified; entries in other
        // statuses are left unchanged. If none match, the batch is still saved and both notices
        // receive an empty list.
        List<DynamicObject> entries = batch.getDynamicObjectCollection("entryentity").stream()
            .filter(entry -> TransferStatusEnum.TO_TRANSFER.getStatus().equals(entry.getString("transferstatus")))
            .collect(Collectors.toList());
        entries.forEach(entry -> terminate(entry, model));
        // The whole batch is saved, since the changed entries live in its entryentity collection.
        ITransferBatchService.getInstance().update(batch);
        notice(entries);
        return new Tuple<>(Boolean.TRUE, null);
    }

    private static void terminate(DynamicObject bill, IDataModel model) {
        bill.set("transferstatus", TransferStatusEnum.TRANSFER_TERM.getStatus());
        bill.set("terminatereason", model.getValue("terminatereason"));
    }

    private static void notice(List<DynamicObject> bills) {
        // The person change notice is sent first, then the staff message. Both receive the same
        // list of bills or entries.
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(bills,
            PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        TransferStaffSend.sendStaffTerminalMsg(bills);
    }

    private static Tuple<Boolean, String> notExists() {
        return new Tuple<>(Boolean.FALSE, ResManager.loadKDString("数据已不存在，请刷新页面。",
            "TransferOperationServiceImpl_0", "hr-hdm-business"));
    }
}
