/*
 * Connects transfer bills to the person change service of the hpfs application. Notices go out as
 * one remote call carrying one map per bill; the single-bill method just wraps its bill in a list.
 * The cross check searches for other open transfer bills of the same person. It returns a map
 * holding a key code and, unless nothing was found, a message for the caller.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

/**
 * 调配人员变动服务实现：通过人员变动服务登记变动通知
 */
public class TransferPersonChangeServiceImpl implements ITransferPersonChangeService {

    public static final TransferPersonChangeServiceImpl INSTANCE = new TransferPersonChangeServiceImpl();

    /**
     * 调配已结束的状态：已调动、已终止
     */
    private static final List<String> FINISHED_TRANSFER_STATUS = Arrays.asList("2", "3");

    @Override
    public void excutePersonChangeNotice(DynamicObject transferBill, PersonChangeOperateTypeEnum operateType) {
        excuteBatchPersonChangeNotice(java.util.Collections.singletonList(transferBill), operateType);
    }

    @Override
    public void excuteBatchPersonChangeNotice(List<DynamicObject> bills, PersonChangeOperateTypeEnum operateType) {
        List<Map<String, Object>> notices = bills.stream().map(bill -> {
            Map<String, Object> notice = new HashMap<>(4);
            notice.put("billid", bill.getPkValue());
            notice.put("personid", bill.getLong("person.id"));
            notice.put("operatetype", operateType.getOperateType());
            return notice;
        }).collect(Collectors.toList());
        // The whole list is passed as one argument, so any number of bills costs one remote call.
        // An empty list still makes the call.
        HRMServiceHelper.invokeHRService("hpfs", "IPersonChangeNoticeService", "notice", new Object[]{notices});
    }

    @Override
    public Map<String, Object> excutePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum scene) {
        Map<String, Object> result = new HashMap<>(2);
        long personId = transferBill.getLong("person.id");
        // No person selected: key 999 ends the check before any query runs.
        if (personId == 0L) {
            result.put("key", "999");
            result.put("info", ResManager.loadKDString("请选择调动人员。", "TransferPersonChangeServiceImpl_0",
                    "hr-hdm-business"));
            return result;
        }
        // Open bills are those of the same person whose transfer status is not finished and whose
        // billstatus is not F.
        QFilter filter = new QFilter("person", "=", personId)
                .and("transferstatus", "not in", FINISHED_TRANSFER_STATUS)
                .and("billstatus", "!=", "F");
        // In the save/edit scene the bill itself is excluded, so it cannot match its own plan
        // date.
        if (scene == TransferCrossVerifyEnum.CROSS_TRANSFERBILL_SAVE_EDIT) {
            filter.and("id", "!=", transferBill.getLong("id"));
        }
        DynamicObject[] others = TransferBillRepository.getInstance().query("billno,plandate", new QFilter[]{filter});
        Date planDate = transferBill.getDate("plandate");
        for (DynamicObject other : others) {
            // A same-date match takes precedence over the open-bill warning. For example, with two
            // open bills where the second has an equal plan date, the result is key 1 with the
            // second billno. A null plan date never matches and falls through to key 0 or -1.
            if (planDate != null && planDate.equals(other.getDate("plandate"))) {
                result.put("key", "1");
                result.put("info", ResManager.loadKDString("该人员已有同一计划调动日期的调配单%s。",
                        "TransferPersonChangeServiceImpl_1", "hr-hdm-business", other.getString("billno")));
                return result;
            }
        }
        // Key 0 names only the first open bill returned. Key -1 means no other open bill and
        // carries no info.
        if (others.length > 0) {
            result.put("key", "0");
            result.put("info", ResManager.loadKDString("该人员另有进行中的调配单%s，是否继续？",
                    "TransferPersonChangeServiceImpl_2", "hr-hdm-business", others[0].getString("billno")));
        } else {
            result.put("key", "-1");
        }
        return result;
    }
}
