package kd.hr.hdm.formplugin.transfer.mobile.apply;

import kd.hr.hdm.formplugin.transfer.mobile.base.TransferBaseAuditMobPlugin;

/**
 * @description : 消息卡片调动申请审批界面
 */
public class TransferApplyAuditMobPlugin extends TransferBaseAuditMobPlugin{


}
