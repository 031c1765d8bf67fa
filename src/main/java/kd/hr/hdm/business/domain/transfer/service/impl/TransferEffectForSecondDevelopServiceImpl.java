/*
 * Moves a transfer bill into the to-effect state with its sync result set to syncing, then asks
 * the person change service to act on it with the given operate type.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferEffectForSecondDevelopService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 调动生效：单据转为待生效、同步中，并通知人员变动按单据生效
 */
public class TransferEffectForSecondDevelopServiceImpl implements ITransferEffectForSecondDevelopService {

    public static final TransferEffectForSecondDevelopServiceImpl INSTANCE =
        new TransferEffectForSecondDevelopServiceImpl();

    /**
     * 同步结果：同步中
     */
    private static final String EFFECT_SYNCING = "1";

    public void excutePersonChangeEffect(long billId, PersonChangeOperateTypeEnum operateType) {
        // billId must refer to an existing bill, because the result is used directly. All fields
        // are loaded because the whole bill is later handed to the notice.
        DynamicObject bill = TransferBillRepository.getInstance().queryOne("*", billId);
        bill.set("transferstatus", TransferStatusEnum.TO_EFFECT.getStatus());
        bill.set("transfereffectstatus", EFFECT_SYNCING);
        // The bill is saved with its new statuses before the notice call receives it.
        TransferBillRepository.getInstance().update(Collections.singletonList(bill));
        ITransferPersonChangeService.getInstance().excutePersonChangeNotice(bill, operateType);
    }
}
