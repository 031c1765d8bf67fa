/*
 * Form plugin for the self-service transfer application bill. It shows the terminate panel only
 * when the bill status is "F" and narrows the organization and position pickers: the company
 * filter is dropped for the organization, and the position cannot be picked until an organization
 * is set. After binding, it makes the position optional and bounds the plan and transfer-out dates
 * by the archive start date. Around operations, save and submit pull in data from the person's
 * current primary archive, and unsubmit is allowed only for a stored status of "B". Successful
 * saves, submits and unsubmits switch the form to view mode, a delete refreshes the parent, and
 * leaving an add or edit form resets the business-change flags of listed fields.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.util.EntityPropertyUtil;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.ErmanFileHandler;

/**
 * hr-hdm-formplugin
 *
 */
public class MyTransferApplyBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Operation key of the save button. The same "mysave" text appears as a literal in
     * beforeDoOperation and must stay equal to this constant.
     */
    private static final String SAVE_BUTTON = "mysave";
    /**
     * Used both as the operation key that opens the history list and as the page cache key under
     * which that list's page id is stored.
     */
    private static final String HISTORY_LIST_BUTTON = "showhistorybill";
    // 表单下工作流操作智能校验用标识
    private static final String MY_WF_AGREE_VALIDATE = "my_wf_agree_validate";
    //终止调动flexpanel
    private static final String FLEX_PANEL_TEMINATE = "teminateflexpanel";


    // 离开单据前需还原业务变更标识的字段
    private static final String[] DATA_CHANGED_ARR =
        {"transferdate", "realitydate", "aaffiliateorg", "arealitycompany", "arealityorg",
            "arealityposition", "arealitybaselocation", "ajob", "arealityjob"};

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Only the exact status "F" shows the panel; any other status, such as "B", or a null
        // status hides it.
        String billStatus = (String)this.getModel().getValue("billstatus");
        if ("F".equals(billStatus)){
            this.getView().setVisible(Boolean.TRUE, FLEX_PANEL_TEMINATE);
        }else {
            this.getView().setVisible(Boolean.FALSE, FLEX_PANEL_TEMINATE);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 拟任职（申请）组织
        BasedataEdit aOrg = this.getView().getControl("aorg");
        // The control may be absent from the form layout, so a listener is added only when it is
        // found. The same applies to aposition.
        if (aOrg != null) {
            aOrg.addBeforeF7SelectListener(this);
        }
        // 拟任职岗位（申请）
        BasedataEdit aPosition = this.getView().getControl("aposition");
        if (aPosition != null) {
            aPosition.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The property name is the field key the listener was registered for, either "aorg" or
        // "aposition".
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "aorg":
                // 移除“company.id”过滤条件
                beforeF7SelectEvent.getCustomQFilters().removeIf(qFilter -> qFilter.getProperty()
                    .equals("company.id"));
                break;
            case "aposition":
                // 岗位过滤
                validatePositionBeforeF7Select(beforeF7SelectEvent);
                break;
            default:
                break;
        }
    }

    /**
     * 岗位校验过滤 如果拟任职组织为空不能选择岗位
     * 
     * @param evt 字段点击后事件
     */
    private void validatePositionBeforeF7Select(BeforeF7SelectEvent evt) {
        // Reads the header organization. A set value does not narrow the position list in this
        // method; it only lets the picker open.
        Object value = this.getModel().getValue("aorg");
        if (value == null) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("请先填写部门", "MyTransferApplyBillEdit_1",
                    "hr-hdm-formplugin", new Object[] {}));
            // Cancelling stops the position list from opening, so a position can never be chosen
            // before an organization.
            evt.setCancel(true);
        }
    }

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);

        // 岗位设为非必录
        IFormView formView = getView();
        // Set after super.afterBindData, so this value is the one in place when binding ends.
        BasedataEdit aPositionTextEdit = (BasedataEdit)formView.getControl("aposition");
        aPositionTextEdit.setMustInput(false);

        // 计划调动日期可选的最小日期为档案起始日期
        DynamicObject erManFileDy = this.getModel().getDataEntity().getDynamicObject("ermanfile");
        // The bill must already have an archive: getDate is called on the ermanfile object
        // directly.
        Date fileStartDate = erManFileDy.getDate("bsed");
        DateTimeEdit planDateControl = (DateTimeEdit) formView.getControl("plandate");
        planDateControl.setMinDate(fileStartDate);
        // 转出截止日期可选的最小日期
        DateTimeEdit lastDateControl = (DateTimeEdit)formView.getControl("transferoutlastdate");
        // Uses the same archive start date as the plan date, so neither date can be earlier than
        // that start.
        lastDateControl.setMinDate(fileStartDate);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        switch (operateKey) {
            case "mysave":
            case "submit":
                // 主档案与单据不一致时重新带出档案相关数据
                DynamicObject transferDy = this.getModel().getDataEntity();
                // Looks up the primary archive by the bill's person id. Re-filling happens only
                // when one exists and its id differs: for example, bill archive 101 and primary
                // archive 205 runs setDataAfterErmanfile(205) on row 0.
                DynamicObject ermanFile = HRServiceUtil.getPrimaryErmanFile(transferDy.getLong("person.id"));
                if (ermanFile != null && ermanFile.getLong("id") != transferDy.getLong("ermanfile.id")) {
                    ErmanFileHandler.getInstance().setDataAfterErmanfile(ermanFile.getLong("id"))
                        .accept(this.getView(), this.getModel(), 0);
                }
                break;
            case "unsubmit":
                // 撤销操作前需要进行校验，只有单据状态等于“已提交”，才允许继续操作
                DynamicObject transferBill = TransferBillRepository.getInstance()
                    .queryOne("billstatus", this.getModel().getDataEntity().getPkValue());
                // Any stored status other than "B", including a null one, cancels the unsubmit and
                // shows the error.
                if (!"B".equals(transferBill.getString("billstatus"))) {
                    args.setCancel(true);
                    this.getView()
                        .showErrorNotification(ResManager.loadKDString("只可撤销单据状态为“已提交”的单据。",
                            "MyTransferApplyBillEdit_0", "hr-hdm-formplugin", new Object[0]));

                    return;
                }
                break;
            case HISTORY_LIST_BUTTON:
                // 跳转历史调动申请单
                showHistoryListPage();
                break;
            case MY_WF_AGREE_VALIDATE:
                // 设置默认评估信息
                ITransferBillService.getInstance().setDefaultAEvaluationJobInfo(this.getModel());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // A missing result or a failed operation skips every follow-up below.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }

        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        switch (operateKey) {
            case SAVE_BUTTON:
            case "submit":
            case "unsubmit":
                // 保存、提交、撤销成功后切换为查看状态并刷新
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                break;
            case "delete":
                // 删除后刷新父页面
                IFormView parentView = getView().getParentView();
                if (parentView != null) {
                    // The refresh is issued on the parent, and passing the parent to
                    // sendFormAction sends that view's actions out from this request.
                    getView().getParentView().invokeOperation("refresh");
                    getView().sendFormAction(parentView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // 新增和编辑状态离开时还原业务变更标识，查看不用处理
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.EDIT == status || OperationStatus.ADDNEW == status) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // Each property is reset with its own call, one field name at a time.
            Arrays.stream(DATA_CHANGED_ARR).forEach(property -> {
                EntityPropertyUtil.setBizChanged(dataEntity, false, new String[] {property});
            });
        }
    }

    /**
     * 打开历史调动申请单
     */
    private void showHistoryListPage() {
        // 父页面为我的调动申请列表时直接刷新，否则打开列表页面
        IFormView parentView = this.getView().getParentView();
        // Stays true only when the parent is a list of hdm_mytransferbill; in that case no new
        // page is opened.
        boolean listCommonExist = false;
        if (parentView instanceof ListView) {
            // 满足父级页面为列表页面的情况
            String billFormId = ((ListView)parentView).getBillFormId();
            listCommonExist = "hdm_mytransferbill".equals(billFormId);
            // 父级页面为调动历史申请单，直接刷新父级页面即可
            if (listCommonExist) {
                parentView.invokeOperation("refresh");
                // 激活父页面
                parentView.activate();
                this.getView().sendFormAction(parentView);
                return;
            }
        }
        // The page cache keeps the history list's page id between clicks on this form.
        IPageCache pageCache = this.getView().getPageCache();
        // 已打开过列表页面时直接刷新并激活，不用重复打开
        String targetPageId = pageCache.get(HISTORY_LIST_BUTTON);
        // If no id was cached, or getView finds no view for it, targetView is null and a new tab
        // is opened below.
        IFormView targetView = this.getView().getView(targetPageId);
        if (targetView != null) {
            targetView.invokeOperation("refresh");
            targetView.activate();
            this.getView().sendFormAction(targetView);
            return;
        }
        // 打开历史申请单列表
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hdm_mytransferbill");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Opens the list in a new main tab.
        this.getView().showForm(listShowParameter);
        // 缓存列表页面id
        String pageId = listShowParameter.getPageId();
        pageCache.put(HISTORY_LIST_BUTTON, pageId);
    }
}
