/*
 * Runs the batch transfer bill list: it sorts rows by modifytime descending, supplies its own list
 * data provider, checks operations in beforeDoOperation and drives their follow-up in
 * afterDoOperation. Delete and withdraw take two steps. The "donothing_" list operation only opens
 * a confirmation box, and confirmCallBack matches its callback id and runs the real "delete" or
 * "unsubmit" operation on hdm_transferbatch for the selected rows. Submit and submit-and-effect
 * load the bill's entries as transfer bills and validate them. If any person fails, the
 * hdm_operateresult form opens modally and the operation is cancelled. Clicking a bill hyperlink
 * opens the batch bill page, titled with its bill number.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;
import kd.hr.hdm.formplugin.transfer.web.batch.provider.BatchTransferListDataProvider;

/**
 * hdm-批次调动申请列表插件
 *
 */
public class BatchTransferList extends HRCoreBaseBillList {
    /**
     * Used only to log an exception raised while reading the first error message in
     * excuteBatchTransferOperation.
     */
    private static final Log LOGGER = LogFactory.getLog(BatchTransferList.class);
    // 只能操作一条记录
    private static final Set<String> SELECT_ONE_ONLY_OP =
        Sets.newHashSet("donothing_deletelist", "submiteffect", "donothing_unsubmitlist", "donothing_termination");

    @Override
    public void setFilter(SetFilterEvent event) {
        // Most recently modified bills come first; no filter is added, only the ordering is set on
        // the event.
        String orderBy = "modifytime desc";
        event.setOrderBy(orderBy);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // These callback ids are the ones passed to ConfirmCallBackListener in afterDoOperation;
        // only a Yes result runs the operation, and any other result does nothing.
        if ("callback_delete".equals(messageBoxClosedEvent.getCallBackId())
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // "delete" is the real operation key, distinct from "donothing_deletelist", which only
            // brought up the confirmation.
            excuteBatchTransferOperation("delete",
                ResManager.loadKDString("删除失败。", "TransferBatchList_6", "hr-hdm-formplugin"),
                ResManager.loadKDString("删除成功。", "TransferBatchList_7", "hr-hdm-formplugin"));
        } else if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            excuteBatchTransferOperation("unsubmit",
                ResManager.loadKDString("撤销失败", "TransferBatchList_12", "hr-hdm-formplugin"),
                ResManager.loadKDString("撤销成功", "TransferBatchList_11", "hr-hdm-formplugin"));
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // Primary keys of the selected rows; the branches below cast them to Long.
        Object[] rows = selectedRows.getPrimaryKeyValues();

        // Example: selecting three rows and clicking a key in SELECT_ONE_ONLY_OP shows the error
        // and cancels before the switch runs. "submit" is not in the set, so it repeats the check
        // on its own.
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferBatchList_0", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
        switch (operateKey) {
            // 删除
            case "donothing_deletelist":
                // Only billstatus is loaded. rows[0] is the single row left after the check above.
                DynamicObject dy = ITransferBatchService.getInstance().queryOne("billstatus", (Long)rows[0]);
                if (isMissing(args, dy)) {
                    break;
                }

                // The message allows deletion only of bills in the staged state, which the code
                // tests as status "A"; any other status cancels the operation.
                if (!"A".equals(dy.getString("billstatus"))) {
                    this.getView().showErrorNotification(
                        ResManager.loadKDString("只可删除单据状态=暂存的单据。", "TransferBatchList_1", "hr-hdm-formplugin"));
                    args.setCancel(true);
                }
                break;
            // 提交并生效
            case "submiteffect":
                // submitEffect checks the status and runs validation itself, and cancels args when
                // either fails.
                submitEffect(args);
                break;
            // 提交
            case "submit":
                // Same one-row limit as SELECT_ONE_ONLY_OP, applied here because "submit" is not
                // in that set.
                if (rows.length > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferBatchList_0", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                submit(args);
                break;
            default:

        }

    }

    /**
     * 后续操作
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Follow-up runs only after a successful result; a null result is treated as a failure.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        ListShowParameter param = (ListShowParameter)this.getView().getFormShowParameter();
        // Termination uses the first key; beforeDoOperation limits donothing_termination to one
        // selected row.
        Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
        String title = ResManager.loadKDString("新增批量调动申请", "TransferBatchList_3", "hr-hdm-formplugin");
        switch (args.getOperateKey()) {
            case "donothing_add":
                TransferPageUtil.showNewAddPage(getView(), "hdm_transferbatch", title);
                break;
            case "donothing_deletelist": // 删除
                // Only asks for confirmation; the deletion itself runs in confirmCallBack under
                // "callback_delete".
                getView()
                    .showConfirm(
                        ResManager
                            .loadKDString("选中的记录删除后将无法恢复，是否继续？", "TransferBatchList_4", "hr-hdm-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_delete", this));
                break;
            case "donothing_termination":// 终止
                // Opens the terminate form modally with the selected bill key and the "batch"
                // marker.
                TransferPageUtil.showFormViewOfModal(getView(), "hdm_transferterminate",
                    primaryKeyValues[0], "batch");

                break;
            case "donothing_unsubmitlist":// 撤销
                // As with delete, the real "unsubmit" runs only after confirmCallBack receives
                // "callback_unsubmit" with Yes.
                getView()
                    .showConfirm(ResManager.loadKDString("选中的数据撤销后流程将回到暂存态，是否继续？", "TransferBatchList_10",
                        "hr-hdm-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("callback_unsubmit", this));
                break;
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling so that only the page opened below is shown.
        args.setCancel(true);
        IListView listview = (IListView)this.getView();
        long transferBillId = (Long)listview.getFocusRowPkId();
        String billno = getBillNoByBillId(transferBillId);
        // The bill number fills the %s in the caption; it is an empty string when the bill or its
        // number is missing.
        String caption = ResManager.loadKDString("批量调动申请-%s", "TransferBatchList_5", "hr-hdm-formplugin", billno);
        TransferPageUtil.showPage(getView(), "hdm_transferbatch", transferBillId, caption,
            null);
    }

    /**
     * Returns "" when the bill is not found or its billno is empty; otherwise returns the stored
     * bill number.
     */
    private String getBillNoByBillId(final long billId) {
        String billno = "";
        DynamicObject query =
            ITransferBatchService.getInstance().queryOne("billno", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("billno"))) {
            billno = query.getString("billno");
        }
        return billno;
    }

    private void excuteBatchTransferOperation(String operation, String failMsg, String successMsg) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        // Runs the operation in-process on hdm_transferbatch, using the rows selected when the
        // user confirmed.
        OperationResult operationResult = operationService.localInvokeOperation(operation,
            "hdm_transferbatch", getSelectedRows().getPrimaryKeyValues(),
            OperateOption.create());
        if (!operationResult.isSuccess()) {
            String message = failMsg;
            try {
                // Prefers the first error or validation message. If getting it throws, for example
                // because the list is empty, failMsg is kept and the exception is logged.
                message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            } catch (Exception exception) {
                LOGGER.error(exception);
            }
            getView().showErrorNotification(message);
            return;
        }
        getView().showSuccessNotification(successMsg);
        // Reloads the list so that deleted or withdrawn bills show their new state.
        getView().invokeOperation("refresh");
    }

    /**
     * A selected bill deleted since the list was loaded cancels the operation with a refresh hint.
     */
    private boolean isMissing(BeforeDoOperationEventArgs args, DynamicObject batchTransferBill) {
        // Returns true after cancelling, so callers stop before reading fields from a null bill.
        if (batchTransferBill == null) {
            getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "", "hr-hdm-formplugin"));
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 提交并生效
     *
     * @param args
     */
    private void submitEffect(final BeforeDoOperationEventArgs args) {
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        DynamicObject batchTransferBill =
            ITransferBatchService.getInstance().queryOne("entryentity,billstatus", (Long)rows[0]);
        if (isMissing(args, batchTransferBill)) {
            return;
        }
        if (!"A".equals(batchTransferBill.getString("billstatus"))) {
            getView().showErrorNotification(
                ResManager.loadKDString("只可提交并生效暂存的数据。", "TransferBatchList_8", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
        DynamicObjectCollection batchTransferBillCollection =
            batchTransferBill.getDynamicObjectCollection("entryentity");
        // Each entry's id is used to load the full transfer bill with the properties
        // TransferStaffService lists. The returned array is wrapped as a fixed-size list.
        List<DynamicObject> transferBillEntryList =
            Arrays.asList(TransferBillRepository.getInstance()
                .query(TransferStaffService.getInstance().getSelectProperties(),
                    batchTransferBillCollection.stream()
                        .map(transferBill -> transferBill.getLong("id"))
                        .collect(Collectors.toList())));
        // The view's menu flag is passed to the validator along with the loaded transfer bills.
        List<DataDiv> dataDivs = IBatchTransferValidatorService.getInstance().submitEffectValidate(transferBillEntryList,
            HdmFormViewUtil.getMenuFlag(this.getView()));
        Map<String, Object> valResultInfo = IBatchTransferValidatorService.getInstance()
            .buildOperateInfoByValResult(dataDivs, TransferOperateTypeEnum.SUBMITEFFECT);
        // Example: five people validated with one failure gives failperson 1, so the result form
        // opens with this map as its parameters and submit-and-effect is cancelled. A count of 0
        // lets the operation continue.
        if ((int)valResultInfo.get("failperson")!=0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_operateresult", valResultInfo);
            args.setCancel(true);
        }

    }

    /**
     * 提交
     *
     * @param args
     */
    private void submit(final BeforeDoOperationEventArgs args) {

        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        DynamicObject batchTransferBill =
            ITransferBatchService.getInstance().queryOne("entryentity,billstatus", (Long)rows[0]);
        if (isMissing(args, batchTransferBill)) {
            return;
        }
        DynamicObjectCollection batchTransferBillCollection =
            batchTransferBill.getDynamicObjectCollection("entryentity");
        List<DynamicObject> transferBillEntryList =
            Arrays.asList(TransferBillRepository.getInstance()
                .query(TransferStaffService.getInstance().getSelectProperties(),
                    batchTransferBillCollection.stream()
                        .map(transferBill -> transferBill.getLong("id"))
                        .collect(Collectors.toList())));
        // Unlike submitEffect there is no status check here, and the batch bill itself is passed
        // to the validator along with its entries.
        List<DataDiv> dataDivs = IBatchTransferValidatorService.getInstance().submitValidate(batchTransferBill,
            transferBillEntryList, HdmFormViewUtil.getMenuFlag(this.getView()));
        Map<String, Object> valResultInfo = IBatchTransferValidatorService.getInstance()
            .buildOperateInfoByValResult(dataDivs, TransferOperateTypeEnum.SUBMIT);
        if ((int)valResultInfo.get("failperson")!=0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_operateresult", valResultInfo);
            args.setCancel(true);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the framework's default provider for this list.
        args.setListDataProvider(new BatchTransferListDataProvider());
    }
}
