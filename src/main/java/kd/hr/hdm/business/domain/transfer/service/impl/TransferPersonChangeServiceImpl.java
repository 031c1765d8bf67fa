package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 调配人员变动服务实现：通过人员变动服务登记变动通知
 */
public class TransferPersonChangeServiceImpl implements ITransferPersonChangeService {

    public static final TransferPersonChangeServiceImpl INSTANCE = new TransferPersonChangeServiceImpl();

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
        HRMServiceHelper.invokeHRService("hpfs", "IPersonChangeNoticeService", "notice", new Object[]{notices});
    }
}
