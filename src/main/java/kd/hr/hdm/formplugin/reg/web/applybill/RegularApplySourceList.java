/*
 * Backs the probation regularization application list. It picks which bill form opens, fills
 * default person photos, joins probation length with its unit, and filters and sorts rows. Before
 * an operation runs it checks the selected bills, which getBills reloads from
 * HDMRegBaseBillRepository. Unsubmit, submit and submit-and-effect cancel their first pass and
 * show a confirmation, and confirmCallBack re-runs the same operation with an option variable set.
 * beforeDoOperation reads that variable to let the second pass through. After a successful
 * operation it either opens a new bill page or refreshes the list.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.validator.RegApplyValidatorHelper;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.util.RegDirectUtil;

/**
 * 转正申请列表
 */

public class RegularApplySourceList extends HRCoreBaseBillList {

    /**
     * Used only by checkBusiness to log the operation option and the point where an already
     * processed batch is passed through.
     */
    private static final Log LOGGER = LogFactory.getLog(RegularApplySourceList.class);

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        // The parent's setting runs first and is then overridden, so the list never shows custom
        // sums whatever the parent decided.
        super.setEnableCustomSum(args);
        args.setEnableCustomSum(false);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Each key must match an existing list column, because getListColumn is dereferenced with
        // no null check.
        List<String> fixedColumnList = initDefaultFixedColumnList();
        fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));
    }
    
    /**
     * 按单据类型切换打开的表单，新增时设置标题
     * @param e
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        // Only regbilltype is loaded, looked up by the primary key of the bill being opened; when
        // no row matches, for example a new bill with no saved id, bill is null and the form id
        // stays as given.
        DynamicObject bill = HDMRegBaseBillRepository.getInstance()
                .queryOne("regbilltype", new QFilter[] { new QFilter("id", "=", parameter.getPkId()) });
        if (bill != null && StringUtils.equals(RegBillTypeEnum.EMP.getStatus(), bill.getString("regbilltype"))){
            parameter.setFormId("hdm_regselfhelp_supply");
        }

        // The caption is set for new bills only, so opening an existing bill keeps its default
        // title.
        if (parameter.getStatus().equals(OperationStatus.ADDNEW)) {
            parameter.setCaption(ResManager.loadKDString("新增转正申请","RegularApplySourceList_10", "hr-hdm-formplugin", new Object[0]));
        }

    }

    /**
     * 初始化列表固定列
     *
     * @return
     */
    protected List<String> initDefaultFixedColumnList() {
        // A new mutable list is built on each call, so beforeCreateListColumns and subclasses that
        // override this can change it freely; both entries point into the referenced person
        // record.
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");
        fixedColumnList.add("person.name");
        return fixedColumnList;
    }

    /**
     * 设置默认人员头像
     *
     * @param e
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        DynamicObjectCollection collection = e.getPageData();
        collection.forEach(temp -> {
            // Rows with no person property or a null person are left untouched, so only real
            // person references get a fallback image.
            if (temp.containsProperty("person")) {
                DynamicObject person = temp.getDynamicObject("person");
                if (person != null) {
                    if (StringUtils.isEmpty(person.getString("headsculpture"))) {
                        RefEntityType type = (RefEntityType) person.getDataEntityType();
                        PictureProp prop = (PictureProp) type.findProperty("headsculpture");
                        // The default image key comes from the picture property's own metadata, so
                        // an empty photo renders as that property's configured placeholder rather
                        // than a broken image.
                        person.set("headsculpture", prop.getDefaultImgKey());
                    }
                }
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "probation":
                //试用期
                String periodUnit = event.getRowData().getString("probationunit");
                //试用期带试用期单位输出
                String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
                String probation = event.getRowData().getString("probation");
                // Only the probation column is reformatted: a probation of "3" is shown as "3"
                // directly followed by the name that RegDirectUtil returns for the row's
                // probationunit code.
                event.setFormatValue(probation + periodUnitName);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The operate key decides which pre-check runs; a check cancels the operation through
        // args.setCancel, and keys with no case pass through unchanged.
        switch (operateKey) {
            case "unsubmit":
                // With nothing selected, the operation is refused at once, before any bills are
                // queried.
                if (getSelectedRows().size()==0){
                    getView().showErrorNotification(ResManager.loadKDString("请先选择需要撤销的单据！",
                            "RegularApplySourceList_1", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                DynamicObject[] bills = this.getBills();
                // 如果只选了一条数据，但是状态不对，在前端就阻止，不往后端传递
                if (bills.length == 1) {
                    // For a single bill the check is exact: only submitted or approving bills
                    // reach the confirmation, and any other status, such as temp storage, is named
                    // in the error message.
                    String billStatus = this.getBills()[0].getString("billstatus");
                    if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) || RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
                        this.unSubmitConfirm(args, operate);
                    } else {
                        getView().showErrorNotification(ResManager
                                .loadKDString("只可撤销单据状态为已提交/审批中的单据，当前单据为%s，不可撤销",
                                        "RegularApplySourceList_2", "hr-hdm-formplugin", new Object[]{RegBillStatusEnum.getName(billStatus)}));
                        args.setCancel(true);
                        return;
                    }
                } else {
                    // With several rows selected, the operation is cancelled only if none of the
                    // bills is submitted or approving. Any other selection is confirmed first.
                    if (this.allBillsAuditStatus(bills)) {
                        // The whole selection is submitted or approving, so the user is asked to
                        // confirm.
                        this.unSubmitConfirm(args, operate);
                    } else if (this.allBillsAuditStatusNotEqBD(bills)) {
                        getView().showErrorNotification(ResManager
                                .loadKDString("只可撤销单据状态为已提交/审批中的单据!",
                                        "RegularApplySourceList_4", "hr-hdm-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    } else {
                        this.unSubmitConfirm(args, operate);
                    }
                }
                break;
            case "submit":
                // Submit runs the shared application validator over the selected bills before the
                // operation goes ahead.
                doBatchValidateRegApplyBills(operate, args);
                break;
            case "delete":
                // Delete is allowed only when every selected bill is still in temp storage.
                doBatchValidateDelete(args);
                break;
            // Submit-and-effect checks that at least one bill is in temp storage and then runs the
            // same validator as submit.
            case "submiteffectlist":
                //检验转正申请单校验规则
                checkBusiness(operate, args);
            default:
                break;
        }
    }

    private void checkBusiness(FormOperate operate, BeforeDoOperationEventArgs args) {
        LOGGER.info("option is {}", operate.getOption());
        // A batch_completed variable on the option means this pass has already been processed, so
        // no check is repeated.
        if (operate.getOption().containsVariable("batchop_completed")) {
            LOGGER.info("already process the data, then pass");
            return;
        }
        DynamicObject[] bills = this.getBills();
        if (bills.length == 0) {
            return;
        }
        // Collects the statuses that are not temp storage. If the count equals the number of
        // bills, none is in temp storage: with 3 bills all submitted, 3 == 3 and the operation is
        // cancelled, while with one in temp storage, 2 != 3 and validation continues.
        List<String> billStatusList = Arrays.stream(bills)
                .map(dy -> dy.getString("billstatus"))
                .filter(s -> !RegBillStatusEnum.TEMPSTORAGE.getCode().equals(s))
                .collect(Collectors.toList());
        //如果选择的单据中没有暂存状态的单据，则提示并取消操作
        if (billStatusList.size() == bills.length) {
            //只有单据状态为暂存的单据才允许提交并生效。
            getView()
                .showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。",
                    "RegularApplySourceList_14", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        Map<Long, Map<String, List<ValidateContentDTO>>> resultMap =
            RegApplyValidatorHelper.regApplyValidate(Arrays.asList(bills), "operate_event", true,
                true, true);
        // The validator result is keyed by a Long. With exactly one entry, its message map goes to
        // RegPageUtils.validateShowConfirm together with the operation arguments; an empty result
        // does nothing.
        if (resultMap.size() == 1) {
            resultMap.values()
                .forEach(validateMap -> RegPageUtils.validateShowConfirm(this, operate, validateMap, args));
        }
        // With more than one entry, no dialog is shown here; the regApplyList variable is put on
        // the operation option instead.
        if (resultMap.size() > 1) {
            // 添加校验标记
            operate.getOption().setVariableValue("regApplyList", "regApplyList");
        }
    }

    /**
     * 撤销确认弹框
     * @param args
     * @param operate
     */
    private void unSubmitConfirm(BeforeDoOperationEventArgs args, FormOperate operate) {
        RefObject<String> afterConfirm = new RefObject();
        // On the first pass afterconfirm is absent, so a dialog is shown and the operation is
        // cancelled. When the user confirms, confirmCallBack re-invokes unsubmit with afterconfirm
        // set, and this branch is skipped so the operation proceeds.
        if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("unsubmit", this);
            //选中的数据撤销后流程将回到暂存，是否继续？
            String confirmTip = ResManager.loadKDString("选中的数据撤销后流程将回到暂存，是否继续？",
                    "RegularApplySourceList_3",
                    "hr-hdm-formplugin", new Object[0]);
            this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            // Cancelling here stops the first pass so that nothing is unsubmitted until the user
            // answers the dialog.
            args.setCancel(true);
        }

    }

    private void doBatchValidateDelete(BeforeDoOperationEventArgs args) {
        DynamicObject[] bills = this.getBills();
        // An empty query result returns without cancelling.
        if (bills.length == 0) {
            return;
        }
        for (DynamicObject regBill : bills) {
            String billStatus = regBill.getString("billstatus");
            // The first bill not in temp storage shows one error and cancels the whole delete, so
            // a mixed selection deletes nothing.
            if (!RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("只可删除单据状态为暂存的单据！","RegularApplySourceList_9",
                        "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }

    }

    private void doBatchValidateRegApplyBills(FormOperate operate, BeforeDoOperationEventArgs args) {
        DynamicObject[] bills = this.getBills();
        if (bills.length == 0) {
            return;
        }
        // Same validation and result handling as checkBusiness, but with no batch_completed check
        // and no temp-storage status check.
        Map<Long, Map<String, List<ValidateContentDTO>>> resultMap =
                RegApplyValidatorHelper.regApplyValidate(Arrays.asList(bills), "operate_event",
                        true, true, true);
        if (resultMap.size() == 1) {
            resultMap.values()
                    .forEach(validateMap -> RegPageUtils.validateShowConfirm(this, operate, validateMap, args));
        }

        if (resultMap.size() > 1) {
            operate.getOption().setVariableValue("regApplyList", "regApplyList");
        }
    }

    /**
     * 判断单据审批状态不是已提交和审批中
     *
     * @param bills
     * @return
     */
    private boolean allBillsAuditStatusNotEqBD(DynamicObject[] bills) {
        // Returns false as soon as one bill is submitted or approving, so true means no bill in
        // the array has either status; an empty array yields true.
        for (DynamicObject bill : bills) {
            if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(bill.getString("billstatus"))
                    || RegBillStatusEnum.APPROVING.getCode().equals(bill.getString("billstatus"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断单据审批状态为已提交和审批中
     *
     * @param bills
     * @return
     */
    private boolean allBillsAuditStatus(DynamicObject[] bills) {
        // Returns false at the first bill that is neither submitted nor approving, so true means
        // every bill has one of those statuses; an empty array also yields true.
        for (DynamicObject bill : bills) {
            if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(bill.getString("billstatus"))
                    && !RegBillStatusEnum.APPROVING.getCode().equals(bill.getString("billstatus"))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result skips all follow-up, so no page opens and no refresh happens
        // after an error.
        if (null == operationResult || !operationResult.isSuccess()){
            return;
        }
        switch (args.getOperateKey()){
            case "new":
                // Opens the base bill form in a new main tab, passing regbilltype "2" through
                // showPage.
                showPage("hdm_regbasebill",
                        ResManager.loadKDString("新增转正申请", "RegularApplySourceList_6", "hr-hdm-formplugin", new Object[0]), "2");
                break;
            case "submit":
                // After a successful submit the list is refreshed and the action is sent to the
                // client, so the updated statuses show.
                getView().invokeOperation("refresh");
                getView().sendFormAction(getView());
                break;
            default:
                break;

        }

    }

    private DynamicObject[] getBills() {
        // Reloads the selected rows by primary key with the fields that the status checks and the
        // validator read, instead of using the list row data.
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        String selectProperties = "billstatus,person,org,billno,ermanfile,probation,affaction,probationunit,probationex,probationunitex,auditstatus,"
                + "regbilltype,billstatus,regstatus,entrydate,effectdate,ismobile,bemployee,regcategory,termreason,"
                + "termdate,termuser,modifytime,preactualdate,postponeprobation,regcomment";
        DynamicObject[] regBills = HDMRegBaseBillRepository.getInstance().query("" + selectProperties,
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
        return regBills;
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // A Yes on the unsubmit dialog re-runs unsubmit with afterconfirm set, which
        // unSubmitConfirm reads to skip the dialog on this second pass.
        if (StringUtils.equals("unsubmit", messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            this.getView().invokeOperation("unsubmit", operateOption);
        }
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // For confirmations whose callback id is submit or submiteffectlist, a Yes re-runs that
        // same operation with a variable named after the callback id set to "true".
        if ((StringUtils.equals("submit", callBackId) || StringUtils.equals("submiteffectlist", callBackId)) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(callBackId, "true");
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    /**
     * 在新页签中打开单据页面
     *
     * @param pageKey
     * @param caption
     * @param billType
     */
    private void showPage(String pageKey,String caption,  String billType) {
        // The caller's bill type goes to the new form as a custom parameter named regbilltype, and
        // the form opens in a new main tab.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption);
        billShowParameter.setCustomParam("regbilltype", billType);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);

    }


    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // This filter is added to every list query along with the parent's filters, so only rows
        // whose mid equals 0 are listed.
        QFilter batchRegFilter = new QFilter("mid", "=", 0L);
        setFilterEvent.getQFilters().add(batchRegFilter);
        // Rows are sorted by most recently modified first, then by ascending regstatus, then by
        // latest preactualdate.
        setFilterEvent.setOrderBy("modifytime desc , regstatus asc , preactualdate desc");
    }

    @Override
    public void afterExportFile(ExportFileEvent e) {
        // The export file name ends with the current month and day, so an export on March 5 gets
        // the suffix "0305".
        String format = HRDateTimeUtils.format(new Date(), "MMdd");
        e.setFileName(ResManager.loadKDString("引出列表_转正申请单_%s",
                "RegularApplySourceList_7", "hr-hdm-formplugin", new Object[]{format}));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled so that the form chosen below opens instead.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        BillShowParameter billShowParameter = new BillShowParameter();
        Object primaryKey = billList.getFocusRowPkId();
        //查询当前单据信息
        DynamicObject currentBill = HDMRegBaseBillRepository.getInstance()
                .queryOne(primaryKey);
        // The focused bill is queried by primary key to read its regbilltype: an EMP bill opens
        // the self-help supply form and any other type opens the base bill form.
        String billType = currentBill.getString("regbilltype");
        if (RegBillTypeEnum.EMP.getStatus().equals(billType)) {
            billShowParameter.setFormId("hdm_regselfhelp_supply");
        } else {
            billShowParameter.setFormId("hdm_regbasebill");
        }
        // The list custom parameter tells the detail page that it was opened from this list.
        billShowParameter.setPkId(billList.getFocusRowPkId());
        //用于标识从列表进入详情页面
        billShowParameter.setCustomParam("list", "list");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
        return;
    }

}
