/*
 * Drives the part-time application list. It narrows and orders the rows, pins the photo and name
 * columns, and shows a default image when a person has no photo. A bill opened from the list opens
 * read-only, with the person's name in its caption. Before submit and submiteffect it reloads the
 * selected bills, gates them by status, and runs the business checks when one row is selected. A
 * failed check shows a dialog whose Yes answer, in confirmCallBack, reruns the operation with an
 * option variable named after the operation key. Before discard it asks a service which bills
 * cannot be terminated and passes the result on through the operation option.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.util.ParttimeUtils;

/**
 * 兼职申请单
 */
public class ParttimeApplyBillList extends HRDataBaseList {

    /**
     * Used only to note a discard pass that is skipped because the batch variable is already on
     * the option.
     */
    private static final Log LOGGER = LogFactory.getLog(ParttimeApplyBillList.class);

    /**
     * Fields reloaded for the selected bills before submission; billstatus drives the status gate,
     * and the whole object goes to validateData for a single selection.
     */
    private static final String SELECT_FIELDS =
            "billno,effectdate,partperson,billstatus,auditstatus,person,apositiontype,aposition,astdposition,bjob"
                    + ",affaction";

    /**
     * New bills get a fixed caption; every other status, edit included, is forced to view mode by
     * setBillShowParam, so a bill opened from the list always starts read-only.
     */
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        BillShowParameter billShowParameter = event.getParameter();
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            billShowParameter.setCaption(ResManager.loadKDString("新增兼职申请单", "ParttimeApplyBillList_0", "hr-hdm-formplugin"));
        } else {
            setBillShowParam(billShowParameter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Only rows whose mid equals 0 are listed; the filter is appended to the parent's filter
        // list rather than replacing it.
        QFilter batchParttimeFilter = new QFilter("mid", "=", 0L);
        setFilterEvent.getQFilters().add(batchParttimeFilter);
        // Newest effective date first; bills sharing a date are ordered by audit status ascending.
        setFilterEvent.setOrderBy("effectdate DESC,auditstatus ASC");
    }

    /**
     * 兼职申请单提交/提交并确认前校验。
     * 批量提交不会走入数据校验。
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        String operateKey = formOperate.getOperateKey();
        // The same selection feeds both the submit checks and the discard check below.
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // 校验
        if ("submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            // 判断是否在回调中进行的校验, 若是则直接返回
            if (ParttimeValidateHelper.getCallbackCheckFlag(option, operateKey)) {
                // A rerun started from confirmCallBack after the user accepted a warning skips
                // every check, including the status gate.
                return;
            }
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            List<Long> billIds = Arrays.stream(primaryKeyValues).map((primaryKey) -> (Long) primaryKey).collect(Collectors.toList());
            // Reloads the selection by id; when exactly one row is selected, partBills[0] is that
            // bill.
            DynamicObject[] partBills = ParttimeApplyRepository.getInstance().queryByIds(SELECT_FIELDS, billIds);
            // 判断状态是否为“暂存”或“待重新提交”
            Set<String> billstatusSet = Arrays.stream(partBills)
                    .map((bill) -> bill.getString("billstatus"))
                    .filter((billstatus) -> "A".equals(billstatus) || "G".equals(billstatus))
                    .collect(Collectors.toSet());
            // billstatusSet keeps only the distinct values A and G, which the messages call
            // temporary storage and awaiting resubmission, so it holds at most two entries. Submit
            // is refused only when no selected bill is A or G; a selection of one A and one C bill
            // gives {A} and passes. Submiteffect is refused unless some bill is A, so a selection
            // of only G bills, set {G}, is cancelled.
            if ("submit".equals(operateKey) && billstatusSet.size() == 0) {
                // 若为提交，需要判断单据状态为“暂存”或“待重新提交”
                getView()
                        .showErrorNotification(
                                ResManager.loadKDString("只有单据状态为暂存或待重新提交的单据才允许提交。", "ParttimeApplyBillList_17", "hr-hdm-formplugin"));
                // Cancelling stops the operation, and the return skips the per-bill validation.
                args.setCancel(true);
                return;
            } else if ("submiteffect".equals(operateKey) && !billstatusSet.contains("A")) {
                // 若为“提交并生效”，需要判断单据状态为“暂存”。
                getView()
                        .showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。",
                                "ParttimeApplyBillList_18", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
            // 兼职申请单的校验
            if (selectedRows.size() == 1 && !validateData(partBills[0], operateKey)) {
                // validateData has already shown its dialog; the operation stops here, and a Yes
                // in that dialog reruns it through confirmCallBack.
                args.setCancel(true);
            }
        }
        if ("discard".equals(operateKey)) {
            // When this variable is on the option, the batch work for this discard has already
            // run, so the termination check is not repeated.
            if (option.containsVariable("batchop_completed")) {
                LOGGER.info("already process the data, then pass");
                return;
            }
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // Returns the ids in the selection that fail the termination check; the error message
            // below lists the states that are allowed.
            Set<Long> failIds = ParttimeServiceHelper.validateTerminateFlow(primaryKeyValues);
            // Cancelled only when every selected bill fails. For example, 3 selected and 3 failing
            // cancels; 3 selected and 1 failing lets the discard continue, with that id carried in
            // failIds.
            if (failIds.size() == primaryKeyValues.length) {
                getView().showErrorNotification(
                        ResManager.loadKDString("只可终止单据状态为待重新提交/已提交/审批中/审批通过且兼职流程状态为兼职流程中的单据。",
                                "PartBillDiscardOp_0",
                                "hr-hdm-opplugin"));
                args.setCancel(true);
            }
            // The result travels to the operation on its option: success is set to 1 when nothing
            // fails, otherwise the failing ids go in as a JSON string.
            if (failIds.size() == 0) {
                option.setVariableValue("success", "1");
            } else {
                option.setVariableValue("failIds", (SerializationUtils.toJsonString(failIds)));
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (HRStringUtils.equals("discard", formOperate.getOperateKey())) {
            // Reloads the list so its rows show the state after the discard.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Pins each key returned by initDefaultFixedColumnList, so subclasses can change the
        // pinned set by overriding that method.
        List<String> fixedColumnList = initDefaultFixedColumnList();
        fixedColumnList.forEach(column -> {
            args.getListColumn(column).setFixed(true);
        });
    }

    /**
     * 列表首页头像
     *
     * @param event
     */
    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        // Only the person photo column is rewritten; every other column keeps the platform's
        // formatting.
        if (HRStringUtils.equals(columnDesc.getFieldKey(), "person.headsculpture")) {
            String photo = event.getRowData().getString("person.headsculpture");
            // Both an empty value and the literal text null count as no photo.
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                //用户没有头像时默认显示一个人头像
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            event.setFormatValue(photo);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only save, submit or submiteffect are rerun, and only on Yes. The option carries a
        // variable keyed by the operation name with value true, which marks this run as coming
        // from the confirmation.
        if (isValidOp(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(callBackId, "true");
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    /**
     * 设置单据控件参数
     *
     * @param billShowParameter billShowParameter
     */
    private void setBillShowParam(BillShowParameter billShowParameter) {
        // Both the form status and the bill status are set to view, so edit requests from the list
        // also open read-only.
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        // The {0} placeholder in the caption is replaced by the person's name, or by the fallback
        // text.
        billShowParameter.setCaption(ResManager.loadKDString("兼职申请单-{0}", "ParttimeApplyBillList_1",
                "hr-hdm-formplugin", getParttimePersonName(billShowParameter.getPkId())));
    }

    /**
     * 根据单据主键获取兼职人员姓名
     *
     * @param pkId pkId
     * @return 人员姓名，为空时返回“未知”
     */
    private String getParttimePersonName(Object pkId) {
        // Loads only person.name for the bill; an empty name yields the localized unknown text.
        DynamicObject bill = ParttimeApplyRepository.getInstance().queryOne("person.name", pkId);
        String localePersonName = bill.getString("person.name");
        if (HRStringUtils.isEmpty(localePersonName)) {
            return ResManager.loadKDString("未知", "ParttimeApplyBillList_2", "hr-hdm-formplugin");
        } else {
            return localePersonName;
        }
    }

    /**
     * Lists the operation keys whose confirmation may trigger a rerun; save is accepted here even
     * though validateData is only called for submit and submiteffect.
     */
    private boolean isValidOp(String callBackId) {
        return HRStringUtils.equals("save", callBackId)
                || HRStringUtils.equals("submit", callBackId)
                || HRStringUtils.equals("submiteffect", callBackId);
    }

    /**
     * 固定列
     *
     * @return
     */
    protected List<String> initDefaultFixedColumnList() {
        // Builds a new mutable list on each call; subclasses may override it to pin other columns.
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");
        fixedColumnList.add("person.name");
        return fixedColumnList;
    }

    /**
     * 兼职申请单的单个提交、提交并确认校验
     *
     * @param partBill        兼职申请单DynamicObject
     * @param operateKey      操作标识。目前有 提交/提交并确认
     * @return true 校验通过 ; false 校验失败。
     */
    private boolean validateData(DynamicObject partBill, String operateKey) {
        DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(partBill);
        // The quit, employee-file-change and cross validators are combined with and, then tested
        // once on the wrapped bill; dataValidate carries what the dialog shows when the result is
        // false.
        boolean validateResult = ParttimeValidateHelper.quitValidate.and(ParttimeValidateHelper.ermanfFileChangeValidate)
                .and(ParttimeValidateHelper.crossValidate).test(dataValidate);
        if (!validateResult) {
            // The listener is keyed by the operation key, which comes back as the callback id in
            // confirmCallBack and decides which operation is rerun.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operateKey, this);
            ParttimeUtils.showWarnConfirmOrErrorMsg(this.getView(), confirmCallBacks, dataValidate);
        }
        return validateResult;
    }

}
