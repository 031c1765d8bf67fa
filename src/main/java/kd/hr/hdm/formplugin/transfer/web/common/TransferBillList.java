/*
 * Runs the list page for transfer bills: it orders rows by last modification, pins the photo and
 * name columns, draws a default photo, and drives confirm, info change, submit, unsubmit, delete
 * and termination from the list toolbar. Submit, unsubmit and delete are cancelled as platform
 * operations in beforeDoOperation and run through the plugin's own flow instead. That flow
 * re-reads the selected bills by id, validates them into one DataDiv per bill, and then takes one
 * of two paths. With more than one entry it opens a batch confirmation page. With a single entry
 * it shows the first error or a confirm box or modal page, whose callback finishes the operation.
 * Closing the confirm or info change page force-unlocks a DLock keyed by the first selected bill
 * id and clears two app cache entries. Each message, page title and validation call depends on the
 * menu flag, which is "in", "out" or another value.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.executor.MixOperationExecutor;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillListService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.constants.TransferCharacterConstrats;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;

/*
 *
 *        调配申请公用列表界面插件
 *
 *
 */
public class TransferBillList extends HRCoreBaseBillList {

    private static final Log LOGGER = LogFactory.getLog(TransferBillList.class);

    /**
     * Holds the same cache name that closedCallBack passes to HRAppCache.get when it clears the
     * lock bookkeeping for info change and confirm.
     */
    private static final String LOCKSIMBLE = "TransferInfoChangeAndConfirm";

    /**
     * Only the sort order is set here, so rows show with the most recently modified bill first.
     */
    @Override
    public void setFilter(SetFilterEvent args) {
        String orderBy = "modifytime desc";
        args.setOrderBy(orderBy);
    }

    /**
     * Only F7 fields whose name starts with "affaction" get the extra parameter; all other filter
     * fields pass through unchanged.
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        if (fieldName.startsWith("affaction")) {
            setActionCustomParam(args);
        }
    }

    /**
     * Caches the handler's answer as "1" or "0" in the page cache, so HPFSTemplatePropertyHandler
     * is asked once per page. For example, on the first open the cache is empty, the handler
     * returns true, and "1" is stored; later opens read "1" back and pass it to the F7 as
     * "businessvalue".
     */
    private void setActionCustomParam(final BeforeFilterF7SelectEvent args) {
        String isNewChgAction = this.getPageCache().get("hdm_transfer_hpfs_new");
        if (HRStringUtils.isEmpty(isNewChgAction)) {
            boolean newChgAction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_transfer_hpfs_new");
            isNewChgAction = newChgAction ? "1" : "0";
            this.getPageCache().put("hdm_transfer_hpfs_new", isNewChgAction);
        }
        args.getCustomParams().put("businessvalue", isNewChgAction);
    }

    /**
     * For unsubmit, submit and delete, the platform operation is always cancelled once a selection
     * exists, because the plugin runs its own validation and confirmation instead. Confirm and
     * info change are cancelled only on a wrong selection count, so they go on to
     * afterDoOperation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        switch (operateKey) {
            case "donothing_confirm":
                // With no rows, only the first check fires; with three rows, only the second
                // fires, so exactly one message appears in either case.
                if (selectedRows.size() < 1) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("请先选择需要确认调动的单据。", "TransferBillList_0", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                }

                if (selectedRows.size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferBillList_1", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            case "donothing_infochange":
                // Only an upper bound is checked for info change; an empty selection is not
                // cancelled here.
                if (selectedRows.size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferBillList_1", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            case "donothing_unsubmitlist":
                if (selectedRows.size() < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择需要撤销的单据。", "TransferBillList_2", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // This call only validates and asks the user; the real unsubmit happens in
                // confirmCallBack after the user answers Yes.
                this.unsubmitTransferConfirm();
                args.setCancel(true);
                break;
            // The operation key is spelled as it stands, and closedCallBack invokes this same key
            // again with isValidateTips set to "false".
            case "donoting_submitlist":
                if (selectedRows.size() < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择需要提交的单据。", "TransferBillList_3", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // The FormOperate is passed on so that submitTransferBills can read the
                // isValidateTips option from the re-invoked operation.
                this.submitTransferBills(operate);
                args.setCancel(true);
                break;
            case "donothing_deletelist":
                if (selectedRows.size() < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择需要删除的单据。", "TransferBillList_4", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // This call validates and asks for confirmation; the delete itself runs from
                // confirmCallBack.
                this.deleteTransferBills();
                args.setCancel(true);
        }

    }


    /**
     * Acts only when the platform operation returned a non-null, successful result. Terminate,
     * confirm and info change are handled here because beforeDoOperation lets them run first.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = args.getOperateKey();
            switch (operateKey) {
                case "donothing_termination":
                    this.terminateTransferBill();
                    break;
                case "donothing_confirm":
                    this.confirmTransferBills();
                    break;
                case "donothing_infochange":
                    this.changeinfoTransferBills();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 单据列表列字段创建事件
     *
     * @param args 列表字段参数
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Pins each listed column that exists in this list; a column key that is missing is
        // skipped.
        List<String> fixedColumnList = this.initDefaultFixedColumnList();
        for (String column: fixedColumnList) {
            IListColumn listColumn = args.getListColumn(column);
            if (ObjectUtils.isNotEmpty(listColumn)) {
                listColumn.setFixed(true);
            }
        }
    }


    /**
     * 初始化默认字段设置列表
     *
     * @return List<String> 默认字段设置列表
     */
    protected List<String> initDefaultFixedColumnList() {
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");
        fixedColumnList.add("person.name");
        return fixedColumnList;
    }

    /*
     * 处理列表数据加载事件
     * @param args
     */
    @Override
    public void packageData(PackageDataEvent args) {
        // Only the person.headsculpture column is reformatted; every other column keeps the value
        // super.packageData produced.
        super.packageData(args);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)args.getSource();
        if (HRStringUtils.equals(columnDesc.getFieldKey(), "person.headsculpture")) {
            DynamicObject headsculptureDy = args.getRowData();
            String photo = headsculptureDy.getString("person.headsculpture");
            // A blank path or the literal text "null" is replaced with the platform's default
            // person image.
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            args.setFormatValue(photo);
        }

    }

    /*
     * 确认框关闭后执行撤销或删除
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The callback ids match the ones set in unsubmitTransferConfirm and deleteTransferBills;
        // any answer other than Yes does nothing.
        super.confirmCallBack(messageBoxClosedEvent);
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.unsubmitSingleTransferBill();
        } else if ("callback_delete".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.delete();
        }
    }


    /**
     * 提交提示页面点击确认后重新执行单据提交；信息变更或确认页面关闭后释放锁
     *
     * @param closedCallBackEvent 关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        switch (closedCallBackEvent.getActionId()) {
            case "closeCallBackSubmit":
                // The tips page returns its choice under "opType"; only "op_confirm" resubmits.
                Map<String, Object> returnData = (Map)closedCallBackEvent.getReturnData();
                String opType = (String)returnData.get("opType");
                if ("op_confirm".equals(opType)) {
                    OperateOption operateOption = OperateOption.create();
                    // Setting isValidateTips to "false" makes submitTransferBills skip the level
                    // "2" tips branch. For example, a level "2" bill first opens the tips page;
                    // after the user confirms, this re-invocation submits it directly.
                    operateOption.setVariableValue("isValidateTips", "false");
                    this.getView().invokeOperation("donoting_submitlist", operateOption);
                }
                break;
            // Both the info change page and the confirm page end here. The first selected bill's
            // id is the lock key; forceUnlock releases it, and both that key and key+"type" are
            // removed from the app cache. Any exception is only logged, so closing the page never
            // fails.
            case "infochange":
            case "firstConfirm":
                try {
                    IHRAppCache ihrAppCache = HRAppCache.get("TransferInfoChangeAndConfirm");
                    ListSelectedRowCollection selectedRows = this.getSelectedRows();
                    Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                    Object primaryKeyValue = primaryKeyValues[0];
                    String lockKey = primaryKeyValue.toString();
                    DLock.forceUnlock(new String[]{lockKey});
                    ihrAppCache.remove(lockKey);
                    ihrAppCache.remove(lockKey + "type");
                } catch (Exception e) {
                    LOGGER.error("TransferBillList infochange or firstConfirm  closedCallBack error Exception is", e);
                }
        }

    }

    /*
     * @Description 确认调入调出的单据
     * @param
     * @return void
     */
    private void confirmTransferBills() {
        // Re-reads the selected bills from the repository, so bills deleted since the list loaded
        // are absent and the empty check below applies.
        DynamicObject[] dynamicObjects = this.initData();
        List<DataDiv> dataDivs =
                ITransferValidatorService.getInstance().batchConfirmValidate(Arrays.asList(dynamicObjects));
        // More than one validated entry goes to the batch confirmation page; otherwise the
        // single-bill path runs.
        if (dataDivs.size() > 1) {
            this.executeTransferBillOp(dataDivs, "hdm_listmulconfirm",
                    ResManager.loadKDString("确认调动", "TransferBillList_5", "hr-hdm-formplugin", new Object[0]));
        } else {
            List<DataDiv> errors =
                    dataDivs.stream().filter((temp) -> temp.getValidatorContext().getValidateResult().size() > 0)
                            .collect(Collectors.toList());
            // The order of checks is validation errors first, then missing data, and only then the
            // confirm modal for the first bill.
            if (!errors.isEmpty()) {
                this.getView().showErrorNotification(errors.get(0).getValidatorContext().map2String());
            } else if (dynamicObjects.length == 0) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferBillList_25", "hr-hdm-formplugin", new Object[0]));
            } else {
                Object id = dynamicObjects[0].get("id");
                // The list's "billFormId" custom parameter is passed to the confirm page as
                // "entityNum".
                String entityNum = (String)this.getView().getFormShowParameter().getCustomParam("billFormId");
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setFormId("hdm_transferconfirm");
                formShowParameter.setCustomParam("id", id);
                formShowParameter.setCustomParam("entityNum", entityNum);
                // The "firstConfirm" close callback releases the lock in closedCallBack when this
                // page closes.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "firstConfirm"));
                this.getView().showForm(formShowParameter);
            }
        }
    }

    /*
     * @Description 信息变更
     * @param
     * @return void
     */
    private void changeinfoTransferBills() {
        // Follows the same steps as confirmTransferBills, but when validation yields more than one
        // entry, no page opens at all.
        DynamicObject[] dynamicObjects = this.initData();
        List<DataDiv> dataDivs =
                ITransferValidatorService.getInstance().batchInfoChangealidate(Arrays.asList(dynamicObjects));
        if (dataDivs.size() <= 1) {
            List<DataDiv> errors =
                    dataDivs.stream().filter((temp) -> temp.getValidatorContext().getValidateResult().size() > 0)
                            .collect(Collectors.toList());
            if (!errors.isEmpty()) {
                this.getView().showErrorNotification(errors.get(0).getValidatorContext().map2String());
            } else if (dynamicObjects.length == 0) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferBillList_25", "hr-hdm-formplugin", new Object[0]));
            } else {
                Object id = dynamicObjects[0].get("id");
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setFormId("hdm_infochange");
                ListShowParameter param = (ListShowParameter)this.getView().getFormShowParameter();
                // The info change page receives the list's bill form id both as "page" here and as
                // "customHREntityNumber" below.
                formShowParameter.setCustomParam("page", param.getBillFormId());
                formShowParameter.setCustomParam("id", id);
                formShowParameter.setCustomParam("menuflag", HdmFormViewUtil.getMenuFlag(this.getView()));
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "infochange"));
                // "hdm_transferinbill" remains the value only when reading the bill form id
                // throws; that exception is logged.
                String billFormId = "hdm_transferinbill";
                try {
                    billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
                } catch (Exception exception) {
                    LOGGER.error("exception error", exception);
                }
                LOGGER.info("infochange custom_entity_number : {}", billFormId);
                formShowParameter.setCustomParam("customHREntityNumber", billFormId);
                // These are fixed values that the info change page receives alongside the entity
                // number; "aorg" is passed as the parent F7 property.
                formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
                formShowParameter.setCustomParam("custom_parent_f7_prop", "aorg");
                this.getView().showForm(formShowParameter);
            }
        }
    }

    /*
     * @Description 提交调入调出审批记录
     * @param operate 操作参数
     * @return void
     */
    private void submitTransferBills(final FormOperate operate) {
        // Validation runs through a MixOperationExecutor built with "workflowflag" and "validate";
        // execute returns a function that, applied to the menu flag, yields the DataDivs.
        DynamicObject[] transferBills = this.initData();
        String menuFlag = this.getMenuFlag();
        MixOperationExecutor validate = new MixOperationExecutor("workflowflag", "validate");
        List<DataDiv> dataDivs = (List<DataDiv>)validate.execute(Arrays.asList(transferBills)).apply(menuFlag);
        // A null or empty result means none of the selected bills could be read, so the data-gone
        // message is shown.
        if (null != dataDivs && dataDivs.size() != 0) {
            if (dataDivs.size() > 1) {
                this.executeTransferBillOp(dataDivs, "hdm_mulcommitconfirm",
                        ResManager.loadKDString("提交", "TransferBillList_6", "hr-hdm-formplugin", new Object[0]));
            } else {
                ValidateContext validateContext = dataDivs.get(0).getValidatorContext();
                // Level "1" blocks the submit with the error text. Level "2" shows the tips page
                // unless tips are suppressed. Any other level submits directly.
                String level = validateContext.getResultLevel();
                if (HRStringUtils.equals("1", level)) {
                    this.getView().showErrorNotification(validateContext.map2String());
                } else {
                    // isValidateTips is true unless the operation option contains isValidateTips
                    // with the value "false", which only the closedCallBack re-invocation sets.
                    boolean isValidateTips =
                            !operate.getOption().containsVariable("isValidateTips") || !"false".equals(operate.getOption().getVariableValue("isValidateTips"));
                    // The submit goes ahead when tips are suppressed or the level is not "2";
                    // otherwise the tips page opens in the else branch.
                    if (!isValidateTips || !HRStringUtils.equals("2", level)) {
                        new OperationServiceImpl();
                        ListShowParameter param = (ListShowParameter)this.getView().getFormShowParameter();
                        param.getBillFormId();
                        // The submit runs as the view operation "submit_list", and a successful
                        // result refreshes the list.
                        OperationResult operationResult = this.getView().invokeOperation("submit_list");
                        LOGGER.info("TransferBillList submit result :{} ", new Object[] {operationResult.toString()});
                        if (operationResult.isSuccess()) {
                            this.getView().invokeOperation("refresh");
                        } else if (!operationResult.isSuccess()) {
                            // The error text is the first error or validation message, or
                            // otherwise the result's own message. When that text is empty and the
                            // workflow needs assignee persons, the method returns without showing
                            // any notification.
                            boolean needWfAssignPersons = operationResult.isNeedWfAssignPersons();
                            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                            String errorMsg;
                            if (!allErrorOrValidateInfo.isEmpty() && allErrorOrValidateInfo.size() != 0) {
                                errorMsg = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                            } else {
                                errorMsg = operationResult.getMessage();
                            }
                            if ((errorMsg == null || errorMsg.isEmpty()) && needWfAssignPersons) {
                                return;
                            }
                            this.getView().showErrorNotification(errorMsg);
                        }
                    } else {
                        // The tips page's close callback "closeCallBackSubmit" is what brings the
                        // user's choice back to closedCallBack.
                        Map<String, Object> params = new HashMap(2);
                        params.put("message", validateContext.getValidateTips());
                        TransferPageUtil.showModalWithCloseCallback(this, "hdm_tipsconfirm", params, "closeCallBackSubmit");
                    }
                }
            }

        } else {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferBillList_25", "hr-hdm-formplugin", new Object[0]));
        }
    }

    /*
     * @Description 区分校验通过与未通过的数据，打开批量确认页面
     * @param dataDivs 调配数据
     * @param confirmPageId 批量确认页面标识
     * @param keywords 批量操作名称
     * @return void
     */
    private void executeTransferBillOp(final List<DataDiv> dataDivs, final String confirmPageId, final String keywords) {
        // Splits entries into failing ones and ids of passing ones. The id array is sized to all
        // entries and filled from index 0, so trailing slots stay null. For example, three entries
        // with the second failing give [id1, id3, null].
        List<DataDiv> errors = new ArrayList(dataDivs.size());
        Object[] primaryKeyValues = new Object[dataDivs.size()];
        int index = 0;

        for (DataDiv dataDiv : dataDivs) {
            if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
                errors.add(dataDiv);
            } else {
                primaryKeyValues[index] = dataDiv.getDynamicObject().get("id");
                ++index;
            }
        }

        // The full list goes along with the errors so that the page can show totals and export
        // every row.
        this.showMulCommitConfirmPage(dataDivs, errors, primaryKeyValues, confirmPageId, keywords);
    }

    /*
     * @Description 显示批量提交确认页面
     * @param transferBills 调入调出集合
     * @param errorlog 错误集合
     * @param ids 校验通过的数据id集合
     * @param confirmPageId 页面标识
     * @param keyWords 批量操作名称
     * @return void
     */
    private void showMulCommitConfirmPage(final List<DataDiv> transferBills, final List<DataDiv> errorlog,
            final Object[] ids, final String confirmPageId, final String keyWords) {
        // Builds the page parameters: the type name comes from the menu flag ("in", "out", or
        // apply for anything else), and the counts are total, failing and passing. For example, 5
        // entries with 2 errors give sumlabel 5, incongruentlabel 2 and coincidentlabel 3.
        Map<String, Object> params = new HashMap(8);
        String menuFlag = this.getMenuFlag();
        String typeName;
        if ("in".equals(menuFlag)) {
            typeName = TransferCharacterConstrats.getTransferIn();
        } else if ("out".equals(menuFlag)) {
            typeName = TransferCharacterConstrats.getTransferOut();
        } else {
            typeName = TransferCharacterConstrats.getTransferApply();
        }

        params.put("sumlabel", transferBills.size());
        params.put("incongruentlabel", errorlog.size());
        params.put("coincidentlabel", transferBills.size() - errorlog.size());
        params.put("filename",
                String.format(ResManager.loadKDString("%1$s-批量%2$s确认", "TransferBillList_7", "hr-hdm-formplugin", new Object[0]), typeName, keyWords));
        // The export head and the export rows both come from ITransferBillListService and depend
        // on the operation name, the menu flag and the page id.
        params.put("headDataList",
                ITransferBillListService.getInstance().initCommitConfirmExcelHead(keyWords, menuFlag, confirmPageId));
        params.put("exportDataList",
                ITransferBillListService.getInstance()
                        .initCommitConfirmExportData(transferBills, menuFlag, confirmPageId));
        params.put("ids", ids);
        // Despite its key, "menuflag" here carries the formatted type-and-operation text, not the
        // in/out flag.
        params.put("menuflag",
                String.format(ResManager.loadKDString("%1$s-批量%2$s", "TransferBillList_8", "hr-hdm-formplugin", new Object[0]), typeName, keyWords));
        // This formatted string is built only for the log line that follows.
        String temp = String.format(ResManager.loadKDString("%1$s-批量%2$s", "TransferBillList_8", "hr-hdm-formplugin", new Object[0]),
                typeName, keyWords);
        LOGGER.info("TransferBillList excel name log first param : {} , second parram : {} , total name :{}", typeName, keyWords, temp);
        TransferPageUtil.showFormViewOfModal(this.getView(), confirmPageId, params);
    }

    /*
     * @Description 提前终止
     * @param
     * @return void
     */
    private void terminateTransferBill() {
        // Only the first selected bill is terminated; with no selection nothing opens.
        Object[] primaryKeies = this.getSelectedRows().getPrimaryKeyValues();
        if (primaryKeies.length == 0) {
            return;
        }
        String menuFlag = this.getMenuFlag();
        // The termination page receives that bill's id and the menu flag.
        TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_transferterminate", primaryKeies[0], menuFlag);
    }

    /*
     * @Description 初始化并查询数据
     * @param
     * @return kd.bos.dataentity.entity.DynamicObject[]
     */
    private DynamicObject[] initData() {
        // Queries the selected ids with the fields in TransferPageHelperUtil.QUERYFIELD. Ids that
        // no longer exist return no row, which is why callers check for an empty result.
        ListSelectedRowCollection listSelectedData = this.getSelectedRows();
        Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
        DynamicObject[] dynamicObjects =
                TransferBillRepository.getInstance().query(TransferPageHelperUtil.QUERYFIELD, new QFilter[] {
                        new QFilter("id", "in", primaryKeyValues)});
        return dynamicObjects;
    }

    /*
     * 撤销校验，提示信息
     */
    private void unsubmitTransferConfirm() {
        DynamicObject[] dynamicObjects = this.initData();

        // The menu flag is resolved the same way as in getMenuFlag: the custom parameter first,
        // then the TransferCommonUtil fallback.
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String)customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }

        // More than one entry opens the batch unsubmit page, exactly one entry goes to an error or
        // the confirm box, and zero entries means the data is gone.
        List<DataDiv> dataDivs = ITransferValidatorService.getInstance().batchUnsubmitValidate(Arrays.asList(dynamicObjects), menuflag);
        if (dataDivs.size() > 1) {
            this.executeTransferBillOp(dataDivs, "hdm_muluncommitconfirm",
                    ResManager.loadKDString("撤销", "TransferBillList_13", "hr-hdm-formplugin", new Object[0]));
        } else if (dataDivs.size() == 1) {
            List<DataDiv> errors =
                    dataDivs.stream().filter((temp) -> temp.getValidatorContext().getValidateResult().size() > 0)
                            .collect(Collectors.toList());
            if (!errors.isEmpty()) {
                this.getView().showErrorNotification(errors.get(0).getValidatorContext().map2String());
            } else {
                // The confirm text depends on the menu flag; answering Yes leads to
                // unsubmitSingleTransferBill through confirmCallBack.
                this.getView().showConfirm(this.getTipsMessage(menuflag), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("callback_unsubmit", this));
            }
        } else {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferBillList_19", "hr-hdm-formplugin", new Object[0]));
        }
    }

    /*
     * @Description 展示提示信息
     * @param origin 调入调出标识
     */
    private String getTipsMessage(String origin) {
        // "out" says the flow returns to the transfer-out department, "in" says it returns to the
        // transfer-in department, and any other value says it returns to the saved state.
        String msg;
        if (HRStringUtils.equals("out", origin)) {
            msg = ResManager.loadKDString("选中的数据撤销后流程将回到待调出部门提交，是否继续？", "TransferBillList_9", "hr-hdm-formplugin", new Object[0]);
        } else if (HRStringUtils.equals("in", origin)) {
            msg =
                    ResManager.loadKDString("选中的数据撤销后流程将回到待调入部门提交，是否继续？", "TransferBillList_10", "hr-hdm-formplugin", new Object[0]);
        } else {
            msg = ResManager.loadKDString("选中的数据撤销后流程将回到暂存状态，是否继续？", "TransferBillList_24", "hr-hdm-formplugin", new Object[0]);
        }

        return msg;
    }

    //撤销
    private void unsubmitSingleTransferBill() {
        // Runs "unsubmit" locally against the list's bill form, using every selected primary key.
        OperationServiceImpl operationService = new OperationServiceImpl();
        ListShowParameter param = (ListShowParameter)this.getView().getFormShowParameter();
        String pageId = param.getBillFormId();
        OperationResult operationResult =
                operationService.localInvokeOperation("unsubmit", pageId, this.getSelectedRows().getPrimaryKeyValues(),
                        OperateOption.create());
        if (operationResult.isSuccess()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("撤销成功。", "TransferBillList_11", "hr-hdm-formplugin", new Object[0]));
        } else {
            String message;
            try {
                LOGGER.error("transfer unsubmit fail1 ： {}", operationResult.getAllErrorOrValidateInfo());
                LOGGER.error("transfer unsubmit fail2 ： {}", operationResult.getAllErrorInfo());
                // Any exception while reading the first message, such as an empty info list, falls
                // back to the generic workflow-failure text.
                message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            } catch (Exception exception) {
                message =
                        ResManager.loadKDString("工作流撤销失败，请联系管理员。", "TransferBillList_20", "hr-hdm-formplugin", new Object[0]);
                LOGGER.error("transfer unsubmit fail3 ： {}", exception.getMessage());
            }

            this.getView().showErrorNotification(message);
        }

        // The list is refreshed and the view action sent whether the unsubmit succeeded or not.
        this.getView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView());
    }

    /*
     * 获取参数中的调入调出标识
     */
    private String getMenuFlag() {
        // The "menuflag" custom parameter wins; only when it is empty is the flag derived from the
        // view by TransferCommonUtil.
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String)customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }

        return menuflag;
    }

    /*
     * 删除校验，删除，删除提示信息
     */
    private void deleteTransferBills() {
        // More than one validated entry opens the batch delete page; a single entry shows its
        // first error or the OK/Cancel box, and the delete then runs from confirmCallBack.
        DynamicObject[] dynamicObjects = initData();
        String menuFlag = getMenuFlag();
        List<DataDiv> dataDivs =
                ITransferValidatorService.getInstance().batchDeleteValidate(Arrays.asList(dynamicObjects), menuFlag);
        if (dataDivs.size() > 1) {
            this.executeTransferBillOp(dataDivs, "hdm_deletecomfirm",
                    ResManager.loadKDString("删除", "TransferBillList_18", "hr-hdm-formplugin", new Object[0]));
        } else {
            List<DataDiv> errors =
                    dataDivs.stream().filter((temp) -> temp.getValidatorContext().getValidateResult().size() > 0)
                            .collect(Collectors.toList());
            if (!errors.isEmpty()) {
                this.getView().showErrorNotification(errors.get(0).getValidatorContext().map2String());
            } else {
                this.getView()
                        .showConfirm(ResManager.loadKDString("选中的记录删除后将无法恢复，是否继续？", "TransferBillList_14", "hr-hdm-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_delete", this));
            }
        }
    }

    /**
     * Runs "delete" locally on every selected key against the list's bill form.
     */
    private void delete() {
        OperationServiceImpl operationService = new OperationServiceImpl();
        ListShowParameter param = (ListShowParameter)this.getView().getFormShowParameter();
        String pageId = param.getBillFormId();
        OperationResult operationResult =
                operationService.localInvokeOperation("delete", pageId, this.getSelectedRows().getPrimaryKeyValues(),
                OperateOption.create());
        if (!operationResult.isSuccess()) {
            List<IOperateInfo> info = operationResult.getAllErrorOrValidateInfo();
            // When there is no error or validation info, the result's own message is shown
            // instead.
            String message = CollectionUtils.isEmpty(info) ? operationResult.getMessage() : info.get(0).getMessage();
            this.getView().showErrorNotification(message);
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "TransferBillList_15", "hr-hdm-formplugin", new Object[0]));
            // The list is refreshed only after a successful delete; on failure the rows stay as
            // they are.
            this.getView().invokeOperation("refresh");
        }

    }
}
