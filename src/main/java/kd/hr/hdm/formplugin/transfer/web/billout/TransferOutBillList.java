/*
 * List plugin for transfer-out bills. setFilter limits the rows to bills raised from the OUT side
 * or past the first transfer stage. beforeDoOperation guards termination by requiring exactly one
 * selected, still existing bill that passes terminal validation. After a successful
 * "donothing_add" a new-bill page opens. Hyperlink clicks open the bill through a page helper with
 * a caption built from the person's name, and the list's menuflag is forwarded.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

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
 * 调动流程调出单列表
 */
public class TransferOutBillList extends HRCoreBaseBillList {

    /**
     * Operation key that afterDoOperation answers by opening the new-bill page.
     */
    private static final String OP_DONOTHING_ADD = "donothing_add";

    @Override
    public void setFilter(SetFilterEvent arg) {
        super.setFilter(arg);
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.OUT.getOriginator());
        // The two conditions are joined with or, so a bill appears if it was raised from the OUT
        // side at any stage, or from any side once its stage is beyond stage ONE.
        QFilter transferstageFilter = new QFilter("transferstage", ">", TransferStageEnum.ONE.getName());
        QFilter and = originatorFilter.or(transferstageFilter);
        arg.getQFilters().add(and);
    }

    /**
     * beforeDoOperation 事件
     *
     * @param args beforeDoOperation事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // Loads the originator and status fields of the selected bills; only the termination
        // branch below reads the result.
        QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
        // 查询选中的数据
        DynamicObject[] query = ITransferBillService.getInstance().query("originator,transferstatus,transferoutstatus,transfereffectstatus", qFilter.toArray());
        if (HRStringUtils.equals(operateKey, "donothing_termination")) {
            // Termination needs exactly one selection: none gives a tip, two or more give an
            // error, and both cancel the operation.
            if (selectedRows.size() < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择需要终止的单据。", "TransferOutBillList_0", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            if (selectedRows.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferOutBillList_1", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // Rows were selected but none was found in the query, meaning the bills were deleted
            // after the list loaded.
            if (query.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferOutBillList_3", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            DynamicObject dataEntity = query[0];
            String transferStatus = dataEntity.getString("transferstatus");
            String transferEffectStatus = dataEntity.getString("transfereffectstatus");
            // A fresh ValidateContext collects the validator's messages. terminalValidate builds a
            // predicate from the two statuses and tests it on this bill, and on false the
            // collected messages are shown and termination is cancelled.
            DataDiv dataDiv = new DataDiv(dataEntity, new ValidateContext());

            boolean validate = ITransferValidatorService.getInstance().terminalValidate(transferStatus, transferEffectStatus).test(dataDiv);
            if (!validate) {
                this.getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * afterDoOperation 事件
     *
     * @param args afterDoOperation事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            ListShowParameter param = (ListShowParameter) getView().getFormShowParameter();
            String caption = ResManager.loadKDString("新增调出申请", "TransferOutBillList_4", "hr-hdm-formplugin", new Object[0]);
            switch (args.getOperateKey()) {
                // After a successful add operation, the new-bill page for "hdm_transferoutbill"
                // opens with the fixed caption loaded above.
                case OP_DONOTHING_ADD:
                    TransferPageUtil.showNewAddPage(getView(), "hdm_transferoutbill", caption);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 单据列表超链接点击
     *
     * @param args 传入参数
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default hyperlink handling is cancelled so the bill opens through
        // TransferPageUtil.showPage with its own caption and parameters.
        args.setCancel(true);
        IListView listview = (IListView) getView();
        long transferBillId = (long) listview.getFocusRowPkId();
        String name = getPersonNameByBillId(transferBillId);

        ListShowParameter param = (ListShowParameter) listview.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<String, Object>();
        // The list's menuflag is forwarded so the edit page finds it in its custom parameters
        // instead of deriving it from the view.
        String type = (String) param.getCustomParam("menuflag");
        customParams.put("menuflag", type);

        // %s receives the person's name. When no name is found it is an empty string, so the
        // caption simply ends after the dash.
        String caption = ResManager.loadKDString("调出申请-%s", "TransferOutBillList_5", "hr-hdm-formplugin", new Object[]{name});
        TransferPageUtil.showPage(getView(), "hdm_transferoutbill", transferBillId, caption, customParams);
    }

    /**
     * Returns the person's name for the bill, or an empty string when the bill is missing or the
     * name is empty; it never returns null.
     */
    private String getPersonNameByBillId(long billId) {
        String name = "";
        DynamicObject query = ITransferBillService.getInstance().queryOne("person", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("person.name"))) {
            name = query.getString("person.name");
        }
        return name;
    }

}
