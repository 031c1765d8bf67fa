/*
 * Runs the list page of batch probation-confirmation bills and screens every operation before it
 * runs. beforeDoOperation rejects multi-row selection for the single-bill operations and loads the
 * first selected bill's status. It routes delete and unsubmit to IRegBillService, and runs local
 * status checks for submit and submiteffect; those two then validate every entry bill and, on any
 * failure, show a result form and cancel. afterDoOperation opens the new-bill page or the
 * termination confirm form after a successful operation. confirmCallBack re-invokes a confirmed
 * operation, and row data comes from BatchRegListDataProvider.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.validator.BatchRegValidateHelper;
import kd.hr.hdm.business.repository.BatchRegRepository;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description 批量转正申请列表
 */
public class BatchRegList extends HRCoreBaseBillList {

    private static final Log LOGGER = LogFactory.getLog(kd.hr.hdm.formplugin.reg.web.batch.BatchRegList.class);

    /**
     * 限制选中多条，但是只有一条可以操作的按钮。
     */
    private static final Set<String> SELECT_ONE_ONLY_OP = Sets.newHashSet("submit", "submiteffect", "unsubmit", "delete", "donothing_terminate");


    /**
     * Only the ordering is set here, most recently modified bills first; no filter conditions are
     * added.
     */
    @Override
    public void setFilter(SetFilterEvent arg){
        String orderBy = "modifytime desc";
        arg.setOrderBy(orderBy);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        //提示点击后再次触发对应按钮调用
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer re-runs anything, and the callback ID is used as the operation key, so
        // a prompt only re-triggers the right button when it was opened with that key as its
        // callback ID.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            // Marks the re-invoked operation as already confirmed through an operation variable
            // its own handling can read.
            operateOption.setVariableValue("afterconfirm", "true");
            getView().invokeOperation(callBackId, operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // The listed operations act on a single bill, so two or more selected rows cancel them
        // with a message; termination gets its own wording.
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            if ("donothing_terminate".equals(operateKey)) {
                this.getView().showErrorNotification(ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。", "BatchRegList_6", "hr-hdm-formplugin", new Object[0]));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "BatchRegList_7", "hr-hdm-formplugin", new Object[0]));
            }
            args.setCancel(true);
            return;
        }
        // With no selection the bill stays an empty DynamicObject rather than null; otherwise only
        // billstatus of the first selected key is read, which suffices because the single-bill
        // operations were already limited to one row.
        DynamicObject batchRegBill = new DynamicObject();
        if (rows.length > 0) {
            batchRegBill = IBatchRegBillService.getInstance().queryOne("billstatus", (Long) rows[0]);
        }
        // delete and unsubmit pass the status to IRegBillService after the null check; submit and
        // submiteffect check the status here first and only then run the entry-level validation.
        switch (operateKey) {
            case "delete":
                if (!isMissing(args, batchRegBill)) {
                    IRegBillService.getInstance().beforeValidateDelete(this, args, batchRegBill.getString("billstatus"));
                }
                break;
            case "submiteffect":
                // A failed status check has already cancelled args and shown its message, so
                // returning skips the entry validation.
                if (!submitEffecStattusValidate(args, batchRegBill)) {
                    return;
                }
                beforeSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "submit":
                if (!submitStatusValidate(args, batchRegBill)){
                    return;
                }
                beforeSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "unsubmit":
                if (!isMissing(args, batchRegBill)) {
                    IRegBillService.getInstance().beforeValidateUnSubmit(this, args, batchRegBill.getString("billstatus"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null operation result counts as success; only an explicit failure stops the follow-up
        // pages.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        String caption = ResManager.loadKDString("新增批量转正申请", "BatchRegList_4", "hr-hdm-formplugin", new Object[0]);
        // 新增、终止
        if ("donothing_add".equals(args.getOperateKey())) {
            TransferPageUtil.showNewAddPage(this.getView(), "hdm_batchregbill", caption);
        } else if ("donothing_terminate".equals(args.getOperateKey()) && primaryKeyValues.length > 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_regbatchtermconfirm", primaryKeyValues[0], "batch");
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the default hyperlink action lets the bill open in its own page, titled with
        // its bill number; the focused key is cast to Long.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        long transferBillId = (Long) listview.getFocusRowPkId();
        String billno = getBillNoByBillId(transferBillId);
        String caption = ResManager.loadKDString("批量转正申请-%s", "BatchRegList_3", "hr-hdm-formplugin", new Object[]{billno});
        TransferPageUtil.showPage(this.getView(), "hdm_batchregbill", transferBillId, caption, null);
    }

    /**
     * Returns an empty string when the bill or its number is absent, so the caption then has
     * nothing after the dash.
     */
    private String getBillNoByBillId(long billId) {
        String billno = "";
        DynamicObject query = BatchRegRepository.getInstance().queryOne("billno", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("billno"))) {
            billno = query.getString("billno");
        }
        return billno;
    }

    /**
     * 提交前校验，不通过时展示结果页并取消操作
     *
     * @param args    事件参数
     * @param transferOperateTypeEnum 操作类型
     */
    private void beforeSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum transferOperateTypeEnum) {
        // Needs at least one selected row, since rows[0] is read without a length check.
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        DynamicObject batchRegBill = BatchRegRepository.getInstance().queryOne("entryentity,org,affiliationord", rows[0]);
        DynamicObjectCollection batchTransferBillCollection = batchRegBill.getDynamicObjectCollection("entryentity");
        // Entry rows carry the IDs of the individual probation bills, which are loaded with the
        // listed fields and wrapped as DataValidate items for saveAndSubmitValidate to mark.
        List<Long> regBillIds = batchTransferBillCollection.stream().map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList());
        String properties = "probationtext,billno,bemployee,affaction,preactualdate,effectdate,billstatus,entrydate,regcategory,bhrbu,badminorg,regcomment,ermanfile,person,regbilltype,laborrelstatus";
        List<DynamicObject> entryRegBillList = new ArrayList<>(RegApplyRepository.getRepository().queryByIds(properties.split(","), regBillIds).values());
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(entryRegBillList);
        BatchRegValidateHelper.saveAndSubmitValidate(batchRegBill, entryRegBillList, dataValidates);
        Map<String, Object> valResultInfo = BatchRegValidateHelper.buildOperateInfoByValResult(dataValidates, transferOperateTypeEnum);
        // With zero failed persons the operation goes ahead untouched; otherwise the summary map
        // is shown in the result form and the operation is cancelled.
        if ((int) valResultInfo.get("failperson") == 0) {
            return;
        }
        TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_batchregoperateresult", valResultInfo);
        args.setCancel(true);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Swaps in the provider that adds the regnumber and regednumber counts to each page of
        // rows.
        args.setListDataProvider(new BatchRegListDataProvider());
    }

    /**
     * A selected bill deleted since the list was loaded cancels the operation with a refresh hint.
     */
    private boolean isMissing(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        if (batchRegBill == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchRegList_0", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 单据状态校验
     * @param args 事件参数
     * @return 校验是否通过（true-通过，false-不通过）
     */
    private boolean submitStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        if (isMissing(args, batchRegBill)) {
            return false;
        }
        String billStatus = batchRegBill.getString("billstatus");
        // Submit accepts status A or G, which the message calls saved draft and awaiting
        // resubmission.
        if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
            String msg = ResManager.loadKDString("只有单据状态为暂存或待重新提交的单据才允许提交。", "BatchRegList_5", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 提交生效单据状态校验
     * @param args 事件参数
     * @return 校验是否通过（true-通过，false-不通过）
     */
    private boolean submitEffecStattusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        if (isMissing(args, batchRegBill)) {
            return false;
        }
        String billStatus = batchRegBill.getString("billstatus");
        // Stricter than submit: only A passes, so a bill awaiting resubmission (G) is rejected
        // here though submit accepts it.
        if (!"A".equals(billStatus)) {
            String msg = ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。", "BatchRegList_2", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }
        return true;
    }

}
