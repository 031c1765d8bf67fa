/*
 * Backs the batch part-time application list: it sorts rows by last change, checks the selection
 * before list operations, runs follow-up steps after them, and opens a bill when its link is
 * clicked. beforeDoOperation limits some operations to one selected row, reloads that row's bill
 * status and sends delete, unsubmit, submit and submit-and-effect to their checks. Submit and
 * submit-and-effect load every part-time application in the batch and cancel the operation if any
 * person fails, showing a result form instead. Delete and unsubmit from the list take two steps:
 * afterDoOperation asks for confirmation, and confirmCallBack then runs the real operation.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;

/**
 * 批量兼职申请列表
 */
public class BatchParttimeList extends HRCoreBaseBillList {
    private static final Log LOGGER = LogFactory.getLog(BatchParttimeList.class);
    /**
     * Operations that are cancelled with an error when more than one row is selected; "submit" is
     * not in this set but gets the same check inside its own switch case.
     */
    private static final Set<String> SELECT_ONE_ONLY_OP = Sets.newHashSet("donothing_deletelist", "submiteffect", "donothing_unsubmitlist", "unsubmit");

    @Override
    public void setFilter(SetFilterEvent arg) {
        // Shows the most recently modified batches first.
        String orderBy = "modifytime desc";
        arg.setOrderBy(orderBy);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // On Yes, the callback id ("callback_delete" or "callback_unsubmit", set in
        // afterDoOperation) is run as the operation key, with afterconfirm=true marking it as the
        // confirmed run; on any other result nothing is invoked.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            this.getView().invokeOperation(messageBoxClosedEvent.getCallBackId(), operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 获取选择的数据，部分操作只允许选中一条数据进行操作
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "BatchParttimeList_0", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
        // Empty placeholder for when no row is selected; it is replaced only when at least one row
        // exists.
        DynamicObject batchPartBill = new DynamicObject();
        if (rows.length > 0) {
            // Only the first selected row is loaded, which for the single-row operations is the
            // whole selection; a null result means the record was removed after the list loaded.
            batchPartBill = ParttimeBatchRepository.getInstance().queryOne("billstatus", (Long) rows[0]);
            if (batchPartBill == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchParttimeList_1", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        switch (operateKey) {
            case "donothing_deletelist":
                // The delete and unsubmit checks get this plugin and the event args, so they can
                // show messages and cancel the operation.
                IParttimeBatchService.getInstance().beforeValidateDelete(this, args, batchPartBill.getString("billstatus"));
                break;
            case "submiteffect":
                this.beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "submit":
                // Submit is not in SELECT_ONE_ONLY_OP, so its one-row rule is enforced here.
                if (rows.length > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "BatchParttimeList_0", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                this.beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "unsubmit":
                IParttimeBillService.getInstance().beforeValidateUnSubmit(this, args, batchPartBill.getString("billstatus"));
                break;
            default:
                break;
        }
    }

    /**
     * 操作之后的处理
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A failed operation gets no follow-up; a null result counts as success.
        if (null != args.getOperationResult() && !args.getOperationResult().isSuccess()) {
            return;
        }
        String caption = ResManager.loadKDString("新增批量兼职申请", "BatchParttimeList_4", "hr-hdm-formplugin");
        switch (args.getOperateKey()) {
            case "donothing_add":
                TransferPageUtil.showNewAddPage(this.getView(), "hdm_batchparttime", caption);
                break;
            case "donothing_deletelist":
                // The list delete only opens this confirm; the actual delete runs from
                // confirmCallBack under the key "callback_delete".
                this.getView().showConfirm(ResManager.loadKDString("选中的记录删除后将无法恢复，是否继续？", "BatchParttimeList_5", "hr-hdm-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("callback_delete", this));
                break;
            case "donothing_unsubmitlist":
                this.getView().showConfirm(ResManager.loadKDString("选中的数据撤销后流程将回到暂存态，是否继续？", "BatchParttimeList_6", "hr-hdm-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("callback_unsubmit", this));
                break;
            default:
                break;
        }
    }

    /**
     * 单据列表界面超链接点击事件，参照单据列表跳转
     * @param args
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so that only the page opened below is shown.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The focused row's key is cast to long, so the list's primary key must be numeric.
        long transferBillId = (long) listview.getFocusRowPkId();
        String billno = this.getBillNoByBillId(transferBillId);
        // For a batch numbered BP001 the caption becomes "批量兼职申请-BP001"; if no number is found it
        // ends with the bare dash.
        String caption = ResManager.loadKDString("批量兼职申请-%s", "BatchParttimeList_7", "hr-hdm-formplugin", billno);
        TransferPageUtil.showPage(getView(), "hdm_batchparttime", transferBillId, caption, null);
    }

    /**
     * 根据单据id查询单据编号
     *
     * @param billId
     *
     */
    private String getBillNoByBillId(long billId) {
        // Stays empty when the bill is not found or has no number, so callers always get a
        // non-null string.
        String billno = "";
        DynamicObject query = ParttimeBatchRepository.getInstance().queryOne("billno", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("billno"))) {
            billno = query.getString("billno");
        }
        return billno;
    }

    /**
     * 提交并生效
     *
     * @param args
     */
    private void submitEffect(BeforeDoOperationEventArgs args) {
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        DynamicObject batchTransferBill = ITransferBatchService.getInstance().queryOne("entryentity,billstatus", (Long) rows[0]);
        if (!"A".equals(batchTransferBill.getString("billstatus"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。", "BatchParttimeList_2", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
        DynamicObjectCollection batchTransferBillCollection = batchTransferBill.getDynamicObjectCollection("entryentity");
        List<DynamicObject> transferBillEntryList = Arrays
                .asList(TransferBillRepository.getInstance().query(TransferPageHelperUtil.QUERYFIELD,
                        (List) batchTransferBillCollection.stream().map(transferBill -> transferBill.getLong("id")).collect(Collectors.toList())));
        List<DataDiv> dataDivs = IBatchTransferValidatorService.getInstance().submitEffectValidate(transferBillEntryList, HdmFormViewUtil.getMenuFlag(this.getView()));
        Map<String, Object> valResultInfo = IBatchTransferValidatorService.getInstance().buildOperateInfoByValResult(dataDivs, TransferOperateTypeEnum.SUBMITEFFECT);
        if ((Integer) valResultInfo.get("failperson") != 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_operateresult", valResultInfo);
            args.setCancel(true);
        }
    }

    /**
     * 在保存提交前的校验
     *
     * @param args
     * @param operateTypeEnum
     */
    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum operateTypeEnum) {
        // Uses the first selected row, so at least one row must be selected.
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Besides status and entries, loads org, affiliation org and effective date for the
        // validation helpers called below.
        DynamicObject batchParttimeBill = ParttimeBatchRepository.getInstance().queryOne("billstatus,entryentity,org,affiliationord,effectdate", rows[0]);
        // 校验提交操作单据状态
        if (TransferOperateTypeEnum.SUBMIT == operateTypeEnum) {
            String billstatus = batchParttimeBill.getString("billstatus");
            if (!"A".equals(billstatus) && !"G".equals(billstatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为暂存或待重新提交的单据才允许提交。", "BatchParttimeList_3", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        if (TransferOperateTypeEnum.SUBMITEFFECT == operateTypeEnum) {
            String billstatus = batchParttimeBill.getString("billstatus");
            if (!"A".equals(billstatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。", "BatchParttimeList_2", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        DynamicObjectCollection batchParttimeBills = batchParttimeBill.getDynamicObjectCollection("entryentity");
        // Each entry id is the id of one person's part-time application, so all of them can be
        // loaded in a single query.
        List<Long> parttimeBillIdList = batchParttimeBills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // 要校验的数据可能是单人可能是多人，将校验数据一次查出再进行服务校验
        List<DynamicObject> entryParttimeBillList = Arrays.asList(ParttimeApplyRepository.getInstance().queryByIds(
                "primaryhrbu,adminorg,partperson,billno,aadminorg,apositiontype,astdposition,acompany,aposition,bjob,person,effectdate,affaction", parttimeBillIdList));
        // Wraps each application in a DataValidate so saveValidate can record a pass or fail for
        // each person.
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(entryParttimeBillList);
        // 服务校验
        BatchParttimeValidateHelper.getInstance().saveValidate(batchParttimeBill, dataValidates);
        // The summary's "failperson" is the number of failed people; any non-zero value opens the
        // result form and cancels.
        Map<String, Object> valResult = BatchParttimeValidateHelper.getInstance().buildOperateInfoByValResult(dataValidates, operateTypeEnum);
        if ((Integer) valResult.get("failperson") != 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_parttimeoperateresult", valResult);
            args.setCancel(true);
        } else {
            // 校验从属组织的合法性
            BatchParttimeValidateHelper.validateAffiliationOrg(args, this, batchParttimeBill, entryParttimeBillList);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Swaps in the provider that adds the per-batch head counts to each row.
        args.setListDataProvider(new BatchParttimeListDataProvider());
    }
}
