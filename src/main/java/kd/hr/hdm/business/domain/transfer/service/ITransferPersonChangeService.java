/*
 * Declares person-change handling for transfers. It sends change notices for a single bill or for
 * batch entries with an operate type. It also cross-checks a bill against the same person's other
 * in-progress transfers, returning a map whose key codes the outcome and whose info holds the
 * message. getInstance returns the shared TransferPersonChangeServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPersonChangeServiceImpl;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

/**
 * 调配人员变动服务
 */
public interface ITransferPersonChangeService {

    static ITransferPersonChangeService getInstance() {
        return TransferPersonChangeServiceImpl.INSTANCE;
    }

    /**
     * 发送调配单人员变动通知
     */
    void excutePersonChangeNotice(DynamicObject transferBill, PersonChangeOperateTypeEnum operateType);

    /**
     * 发送批量调配分录人员变动通知
     */
    void excuteBatchPersonChangeNotice(List<DynamicObject> entries, PersonChangeOperateTypeEnum operateType);

    /**
     * 人员变动交叉校验：与同一人员其他进行中的调配单比较。
     * key 为 "1"（同一计划调动日期，不可保存）、"0"（另有进行中的调配，需确认）、"-1"（通过）、
     * "999"（单据无人员，不可保存）；info 为提示
     */
    Map<String, Object> excutePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum scene);
}
