/*
 * List plugin for transfer-in bills. setFilter limits the list to bills raised from the
 * transfer-in side or past the first transfer stage. The termination operation requires exactly
 * one selected bill that still exists and passes the termination check. After a successful add, a
 * new bill form opens. Clicking a bill's hyperlink opens it in a page titled with the person's
 * name and carries over the list's menuflag.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @Description 调入申请单列表界面插件
 */
public class TransferInBillList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent arg) {
        super.setFilter(arg);
        // A row passes when its originator is the transfer-in value or its transferstage is
        // greater than the name of stage ONE. The two conditions are joined with or and added as
        // one filter to the list's filters.
        QFilter originatorFilter = new QFilter("originator", "=",
                TransferOriginatorEnum.IN.getOriginator());
        QFilter transferstageFilter = new QFilter("transferstage", ">",
                TransferStageEnum.ONE.getName());
        originatorFilter.or(transferstageFilter);
        arg.getQFilters().add(originatorFilter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IListView listview = (IListView) this.getView();
        //获得当前行记录id
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // The selected bills are loaded with four status fields before the operation key is
        // checked. An empty selection gives an empty id list.
        QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
        DynamicObject[] query = ITransferBillService.getInstance().query(
                "originator,transferstatus,transferinstatus,transfereffectstatus",
                qFilter.toArray());

        if (HRStringUtils.equals(operateKey, "donothing_termination")) {
            // The checks run in order: nothing selected, more than one selected, bill gone.
            // Example: with two rows selected, the second check stops the operation with the
            // one-at-a-time message.
            if (selectedRows.size() < 1) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择需要终止的单据。",
                                "TransferInBillList_0",
                                "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //多行提示
            if (selectedRows.size() > 1) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("一次只能操作一条数据。",
                                "TransferInBillList_1",
                                "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // A selected bill that was deleted after the list loaded returns no rows from the
            // query.
            if (query.length == 0) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据已不存在，请刷新页面。",
                                "TransferInBillList_3",
                                "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //校验
            DynamicObject dataEntity = query[0];
            String transferStatus = dataEntity.getString("transferstatus");
            String transferEffectStatus = dataEntity.getString("transfereffectstatus");
            // terminalValidate picks a predicate from the transfer status and the effect status.
            // The DataDiv wraps the record with a fresh context, which collects the messages shown
            // when the predicate fails.
            DataDiv dataDiv = new DataDiv(dataEntity, new ValidateContext());
            boolean validate = ITransferValidatorService.getInstance().terminalValidate(transferStatus, transferEffectStatus).test(dataDiv);
            if (!validate) {
                this.getView().showErrorNotification(
                        dataDiv.getValidatorContext().map2String());
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only successful operations open a page.
        if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
            return;
        }

        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        String caption = ResManager.loadKDString("新增调入申请", "TransferInBillList_4", "hr-hdm-formplugin", new Object[0]);
        switch (args.getOperateKey()) {
            // donothing_add opens a blank hdm_transferinbill form captioned with the new
            // transfer-in text. donothing_amended and every other key do nothing here.
            case "donothing_add":
                TransferPageUtil.showNewAddPage(this.getView(), "hdm_transferinbill", caption);
                break;
            case "donothing_amended":
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default open is cancelled, so the bill opens through TransferPageUtil with the
        // caption and parameters built here.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        //获得当前行记录id
        long transferBillId = (long) listview.getFocusRowPkId();
        //获得当前选中的人员姓名
        String name = getPersonNameByBillId(transferBillId);

        // Only menuflag is copied from the list's parameters into the new page's parameters.
        ListShowParameter param = (ListShowParameter) listview.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        String type = (String) param.getCustomParam("menuflag");
        customParams.put("menuflag", type);
        // The %s takes the person's name; when the name is empty, the caption ends right after the
        // dash.
        String caption = ResManager.loadKDString("调入申请-%s", "TransferInBillList_5", "hr-hdm-formplugin", name);
        //跳转调入申请单的查看界面
        TransferPageUtil.showPage(this.getView(), "hdm_transferinbill", transferBillId, caption, customParams);
    }

    /**
     * 根据调入申请单的id获取调入申请人员的姓名
     */
    private String getPersonNameByBillId(long billId) {
        String name = "";
        // Returns an empty string when the bill or its person name is empty, so the caption can
        // still be built.
        DynamicObject query = ITransferBillService.getInstance().queryOne("person", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("person.name"))) {
            name = query.getString("person.name");
        }
        return name;
    }


}
