/*
 * Sets up a mobile approval view for a transfer bill in two stages. Before data binding, it
 * retitles the parent workflow view's billname label with a title chosen from the bill's
 * originator and workflowflag, formatted with the person's name. After binding, it embeds three
 * view-mode sub-pages into named panels of this form, each opened for the bill's primary key. The
 * title step reads only this model's data entity and the parent view. It does nothing when there
 * is no parent view, no billname label, or no originator match.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.DyTransferUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description : 消息卡片调动审批界面通用类
 */
public class TransferBaseAuditMobPlugin extends AbstractMobBillPlugIn {

    /**
     * 信息至上panel
     */
    private static final String PANEL_HEAD = "headpanel";
    /**
     * 调岗信息
     */
    private static final String PANEL_TRANSFER_JOBINFO = "transferjobinfopanel";
    /**
     * 职位级别变动
     */
    private static final String PANEL_TRANSFER_JOBLEVEL = "transferjoblevelpanel";

    /**
     * 移动端头像卡片布局
     */
    private static final String PAGE_TRANSFERLAYOUT_HEAD_M ="hdm_transferlayout_head_m";
    /**
     * 移动端调岗信息
     */
    private static final String PAGE_TRANSFERT_JOBINFO_M = "hdm_transfer_jobinfo_m";
    /**
     * 移动端职级变动
     */
    private static final String PAGE_TRANSFERT_JOBLEVEL_M = "hdm_transfer_joblevel_m";

    @Override
    public void beforeBindData(EventObject e) {
        //设置工作流单据头
        setWfBillHead();
    }

    @Override
    public void afterBindData(EventObject e) {
        // The pk of this entity is the id handed to every sub-page opened below.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        showBillHeadPage(dataEntity);
    }

    private void showBillHeadPage(DynamicObject transferBill) {
        // One map serves all three pages, each opened in view status for the same id.
        Map<String, Object> customMap = new HashMap<>(16);
        customMap.put("id", transferBill.getPkValue());
        customMap.put("status", OperationStatus.VIEW);
        //人员信息\变动类型\个人卡片
        TransferPageUtil.showPageNoAuthByPkId(this.getView(), PAGE_TRANSFERLAYOUT_HEAD_M,
                PANEL_HEAD, ShowType.InContainer, customMap);

        //调岗信息
        TransferPageUtil.showPageNoAuthByPkId(this.getView(), PAGE_TRANSFERT_JOBINFO_M,
                PANEL_TRANSFER_JOBINFO, ShowType.InContainer, customMap);

        //职级变动
        Map<String, Object> propMap = DyTransferUtil.getPropMap(transferBill
                .getDynamicObject("bevaluationjob"));
        // The bevaluationjob entry is added to the shared map only here, just before the job-level
        // page opens, so the head and job-info calls above are made without it. Its value is
        // whatever DyTransferUtil.getPropMap returns for the bill's bevaluationjob object.
        customMap.put("bevaluationjob", propMap);
        TransferPageUtil.showPageNoAuthByPkId(this.getView(), PAGE_TRANSFERT_JOBLEVEL_M,
                PANEL_TRANSFER_JOBLEVEL, ShowType.InContainer, customMap);

    }

    private void setWfBillHead() {
        // The label belongs to the parent view, not to this form. With no parent view, or no
        // billname control on it, the title is left unchanged.
        IFormView wfMobView = this.getView().getParentView();
        if (wfMobView != null) {
            Label billNameLab = wfMobView.getControl("billname");
            if (billNameLab != null) {
                DynamicObject transferDy = this.getModel().getDataEntity();
                // The originator string is compared with every TransferOriginatorEnum value, and
                // only the first match is used.
                String originator = transferDy.getString("originator");
                //获取调岗来源
                List<TransferOriginatorEnum> transferOriginatorEnums = Arrays.stream(TransferOriginatorEnum.values())
                        .filter(temp -> temp.getOriginator().equals(originator)).collect(Collectors.toList());
                // No matching originator means no title change at all.
                if(HRCollUtil.isEmpty(transferOriginatorEnums)){
                    return;
                }
                TransferOriginatorEnum originatorEnum = transferOriginatorEnums.get(0);
                // Stays null for any originator other than OUT, IN or APPLY, which skips the label
                // update at the end.
                String billName = null;
                String workFlowFlag = transferDy.getString("workflowflag");
                switch (originatorEnum){
                    case OUT:
                        //调出申请单
                        billName = ResManager.loadKDString("%s的调出申请单", "TransferBaseAuditMobPlugin_0",
                                "hr-hdm-formplugin", new Object[0]);
                        // A second submit swaps the title. An OUT bill whose workflowflag equals
                        // WorkFlowFlagEnum.SECONDSUBMIT's flag is titled as a transfer-in
                        // application.
                        if(WorkFlowFlagEnum.SECONDSUBMIT.getFlag().equals(workFlowFlag)){
                            //二次提交时为调入申请单
                            billName = ResManager.loadKDString("%s的调入申请单", "TransferBaseAuditMobPlugin_1",
                                    "hr-hdm-formplugin", new Object[0]);
                        }
                        break;
                    case IN:
                        //调入申请单
                        billName = ResManager.loadKDString("%s的调入申请单", "TransferBaseAuditMobPlugin_1",
                                "hr-hdm-formplugin", new Object[0]);
                        // Mirror of the OUT case: on second submit an IN bill is titled as a
                        // transfer-out application.
                        if(WorkFlowFlagEnum.SECONDSUBMIT.getFlag().equals(workFlowFlag)){
                            //二次提交时为调出申请单
                            billName = ResManager.loadKDString("%s的调出申请单", "TransferBaseAuditMobPlugin_0",
                                    "hr-hdm-formplugin", new Object[0]);
                        }
                        break;
                    case APPLY:
                        //人员调动申请单
                        billName = ResManager.loadKDString("%s的调动申请单", "TransferBaseAuditMobPlugin_2",
                                "hr-hdm-formplugin", new Object[0]);
                        break;
                    default:
                        break;
                }

                if(HRStringUtils.isNotEmpty(billName)){
                    // Each resource string holds one %s, which is filled with person.name.
                    // sendFormAction on the parent view follows so that the text set on that
                    // view's label is sent to the client.
                    billNameLab.setText(String.format(billName,transferDy.getString("person.name")));
                    this.getView().sendFormAction(wfMobView);
                }
            }
        }
    }

}
