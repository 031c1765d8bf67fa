/*
 * Mobile page plugin for a probation regularization application bill. It sets its layout from two
 * inputs: the stored bill status, and the operation status (add, edit or view) carried by the
 * mobile show parameter. A new bill is seeded from the employee file returned by IRegInitService.
 * After data binding the plugin chooses between a view layout and an edit layout, recolours the
 * status badge, and mirrors the editable attachment list into a read-only panel. Expand and
 * collapse clicks toggle the detail section, and key-event clicks go to ProbationKeyEventService.
 * A successful save, modify, submit or delete either switches the layout or opens another page.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegInitService;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class RegBaseBillMobPlugin extends AbstractMobBillPlugIn implements UploadListener {

    /**
     * 基础信息 工作经历 字段 按钮 面板 等
     */
    private static final String KEY_EFFECTDATE = "effectdate";// 生效日期
    private static final String KEY_WORKSUM = "worksum";// 工作简述
    /**
     * Once switchViewAndEditStatus has run, PANEL_VIEW and PANEL_NEW are shown opposite to each
     * other, so only one of the two layouts is visible.
     */
    private static final String PANEL_VIEW = "viewpanel";// 视图模式下显示的界面
    private static final String PANEL_NEW = "editpanel";// 新增/编辑模下显示的界面

    /**
     * Builds a fresh bill instance and installs it as the data entity before filling it. Fields
     * are copied from the employee file returned by IRegInitService, and the bill is flagged as
     * mobile. The person id and employee id of the bemployee reference go into the show
     * parameter's custom params under "person" and "employee". bemployee must be filled by the
     * initialisation, since reading its ids needs a non-null object.
     */
    @Override
    public void createNewData(BizDataEventArgs e){

        BillEntityType type = (BillEntityType)getModel().getDataEntityType();
        DynamicObject newData = (DynamicObject)type.createInstance();
        e.setDataEntity(newData);

        DynamicObject ermanFile = IRegInitService.getInstance().getErmanFileBySysId();
        IRegInitService.getInstance().initDynamicObjectByErmanFile(newData, ermanFile);
        newData.set("ismobile",true);
        // person,employee添加到自定义参数
        DynamicObject employeeObject = newData.getDynamicObject("bemployee");
        getView().getFormShowParameter().getCustomParams().put("person",employeeObject.getLong("person.id"));
        getView().getFormShowParameter().getCustomParams().put("employee",employeeObject.getLong("id"));
    }

    /**
     * 获取所有控件的点击事件对象并向控件claas的父类注册事件
     * @param e
     */
        @Override
        public void registerListener(EventObject e){
            //P端注册监听
            super.registerListener(e);
            // Each control registered here sends its clicks to click(). The down label, vector and
            // panel expand the detail section, and the up ones collapse it. The key-event panel
            // and the add button are registered by key in a single call.
            Label lblDown = (Label) this.getControl("lbl_down");// 控件关联key的后缀是根据表单数据模型编写时输入的key
            Vector vectorapDown = (Vector) this.getControl("vectorap_down");
            Label lblUp = (Label) this.getControl("lbl_up");
            Vector vectorapUp = (Vector) this.getControl("vectorap_up");
            Container panelDown = (Container) this.getControl("paneldown");
            Container panelUp = (Container) this.getControl("panelup");
            Container workSumPanel = (Container) this.getControl("worksumpanel");
            Container worksumpanelap = (Container) this.getControl("worksumpanelap");

            // 添加
            lblDown.addClickListener(this); // click(EventObject evt)
            vectorapDown.addClickListener(this);
            lblUp.addClickListener(this);
            vectorapUp.addClickListener(this);
            panelDown.addClickListener(this);
            panelUp.addClickListener(this);
            workSumPanel.addClickListener(this);
            worksumpanelap.addClickListener(this);
            this.addClickListeners("keyeventpanel", "addkeyevent");

        }

    /**
     * 加载数据后，设置转正期限的展示文本
     *  @param e
     */
	@Override
    public void afterLoadData(EventObject e){
        // Builds the display text by joining the probation value and the unit name resolved from
        // the unit code, with no separator, and stores the result in probationtext.
        Object source = e.getSource();
        Object probation = this.getModel().getValue("probation");// 转正期限
        String periodUnit = (String)this.getModel().getValue("probationunit");// 转正期限单位
        String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
        this.getModel().setValue("probationtext", probation+periodUnitName);
    }

    /**
     * 在视图中新建bizdata实体对象之后，会调用此方法，可以用于初始化或设置界面的默认值等
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e){
        Object source = e.getSource();
    }

    //数据绑定前执行
    @Override
    public void beforeBindData(EventObject e) {
        // Sets the status label text from the bill status code. It also sets a localized title
        // with the person's name in the %s placeholder, so the person reference must be present.
        super.beforeBindData(e);
        Label statusLab = (Label) this.getControl("status"); //状态
        String auditStatus = (String)this.getModel().getValue("billstatus");
        statusLab.setText(RegBillStatusEnum.getName(auditStatus));

        //title
        Label title = (Label) this.getControl("title");
        DynamicObject person = (DynamicObject) this.getModel().getValue("person");
        title.setText(ResManager.loadKDString("%s的转正申请单", "RegBaseBillMobPlugin_1", "hr-hdm-formplugin", new Object[]{person.getString("name")}));
    }

    /**
     * For a bill in temporary storage, the operation status picks the layout: EDIT gives the edit
     * layout, ADDNEW only hides the view panel and the edit and delete buttons, and VIEW gives the
     * view layout. For any other bill status, the attachment panel is decided and the
     * work-summary, attachment and collapse controls are hidden, so the detail section starts
     * collapsed with only the expand control left. The steps after this branch run for every
     * status.
     */
    @Override
    public void afterBindData(EventObject e) {
        //P端数据绑定
        super.afterBindData(e);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) getView().getFormShowParameter();
        BillOperationStatus status = formShowParameter.getBillStatus();

        String billStatus = (String) this.getModel().getValue("billstatus");
        //暂存
        if (StringUtils.equals(billStatus, RegBillStatusEnum.TEMPSTORAGE.getCode())) {
            if (BillOperationStatus.EDIT.equals(status)) {
                //编辑
                switchViewAndEditStatus(false);
            } else if (BillOperationStatus.ADDNEW.equals(status)) {
                //新增
                getView().setVisible(Boolean.FALSE, new String[]{PANEL_VIEW, "bar_edit", "bar_delete"});
            } else if (BillOperationStatus.VIEW.equals(status)) {
                switchViewAndEditStatus(true);
            }
        } else {
            setAttachmentPanel();
            //非暂存
            getView().setVisible(Boolean.FALSE, new String[]{"worksumflexpanel", "worksumpanelap", "attachmentpanel", "panelup"});
        }
        // Copies the editable attachment data into the view panel whichever branch ran, so both
        // panels start from the same list.
        buildViewAttachment();

        //状态信息展示
        setAuditStatusLabelWithColorful(billStatus);

        //重新提交
        this.setControlOfWaitRepeatSubmit();
        //关键事件数量
        RegPeronalBillHelper.getInstance().refreshKeyEventCountForRegSelfBill(getView());

    }

    /**
     * Applies only to bills waiting for resubmission; any other status returns at once. The
     * message-center check runs first because it may set the show parameter's status to VIEW. The
     * status is read only after that, so such a page takes the view branch below.
     */
    private void setControlOfWaitRepeatSubmit() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (!StringUtils.equals(billStatus, RegBillStatusEnum.WAITRESUBMIT.getCode())) {
            return;
        }

        changeMetaBillStatusFromMessageCenter();
        //P端数据绑定
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) getView().getFormShowParameter();
        BillOperationStatus status = formShowParameter.getBillStatus();

        //待重新提交的单据：查看时隐藏编辑相关控件，编辑时切换为编辑状态
        if (StringUtils.equals(billStatus, RegBillStatusEnum.WAITRESUBMIT.getCode())) {
            // In view mode this hides the save button, the title, the edit panel and the
            // attachment upload; in edit mode it applies the full edit layout.
            if (BillOperationStatus.VIEW.equals(status)) {
                //查看
                getView().setVisible(Boolean.FALSE, new String[]{"bar_save", "regtitle", "editpanel", "attachment"});
            }
            if (BillOperationStatus.EDIT.equals(status)) {
                //编辑
                switchViewAndEditStatus(false);
            }
        }
    }

    /**
     * Sets the page to VIEW only when all three conditions hold: TransferCommonUtil reports an
     * audit view, the bill is waiting for resubmission, and the form id is
     * hdm_regselfhelpbill_mob. It changes only the show parameter, so it has an effect only when a
     * caller reads getBillStatus afterwards.
     */
    private void changeMetaBillStatusFromMessageCenter() {
        //从消息中心打开的审核页面，若单据待重新提交，则当前页面只可查看
        boolean auditView = TransferCommonUtil.isAuditView(getView());
        if (auditView){
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String billStatus = dataEntity.getString("billstatus");
            String formId = getView().getFormShowParameter().getFormId();
            if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus) && "hdm_regselfhelpbill_mob".equals(formId)){
                MobileBillShowParameter formShowParameter = (MobileBillShowParameter) getView().getFormShowParameter();
                formShowParameter.setBillStatus(BillOperationStatus.VIEW);
            }
        }

    }

    /**
     * Rebuilds the status control from metadata instead of editing the existing one. A new LabelAp
     * with key "status" gets the status name, colours, border, padding and radius, and
     * updateControlMetadata swaps it into the view. Codes share colour schemes in pairs (A/F, G/D,
     * B/C), and E has its own; for example, "E" gives fore colour #FB2323, back colour #FFF2F4 and
     * border "1px_solid_#FF8088" on all four sides. A code that matches no case leaves the colours
     * unset and the border string as "1px_solid_". labelValue must not be null, because a switch
     * on a null String throws NullPointerException.
     */
    private void setAuditStatusLabelWithColorful(String labelValue) {
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey("status");
        statusLabel.setName(new LocaleString(RegBillStatusEnum.getName(labelValue)));

        Style style = new Style();
        Border border = new Border();
        String borderColor = "";
        style.setBorder(border);
        /*
         * 拟定 #666666  #F5F5F5  #CCCCCC
         * 审核中 #276FF5  #F2F9FF   #85B8FF
         * 已生效 #1BA854  #F2FFF5   #6DD18E
         * 审核不通过 #FB2323  #FFF2F4 #FF8088
         *
         *  */


        switch (labelValue) {
            case "A":
            case "F":
                statusLabel.setForeColor("#666666");
                statusLabel.setBackColor("#F5F5F5");
                borderColor="#CCCCCC";
                break;
            case "G":
            case "D":
                statusLabel.setForeColor("#276FF5");
                statusLabel.setBackColor("#F2F9FF");
                borderColor="#85B8FF";
                break;
            case "B":
            case "C":
                statusLabel.setForeColor("#1BA854");
                statusLabel.setBackColor("#F2FFF5");
                borderColor="#6DD18E";
                break;
            case "E":
                statusLabel.setForeColor("#FB2323");
                statusLabel.setBackColor("#FFF2F4");
                borderColor="#FF8088";
                break;
        }

        String borderType = "1px_solid_"+borderColor;
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setTop("2px");
        padding.setBottom("2px");
        padding.setLeft("14px");
        padding.setRight("14px");
        style.setPadding(padding);

        statusLabel.setRadius("2px");
        statusLabel.setStyle(style);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * The editable "attachment" control holds the uploaded files. This method feeds its current
     * data into the read-only "attachmentpanelap", so the view layout shows the same files. It is
     * called after binding and after each mobile save.
     */
    private void buildViewAttachment() {
        AttachmentPanel attachment = this.getView().getControl("attachment");
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.bindData(attachment.getAttachmentData());
    }

    /**
     * 所有控件的点击事件都会路由到该方法中，可以此作为控件事件的集中处理
     * @param evt 事件参数，可先不关注
     */
    @Override
    public void click(EventObject evt) {
        // The expand and collapse cases mirror each other. Expanding hides paneldown and shows the
        // work summary, the attachment panel and panelup; collapsing does the reverse. So after
        // either click exactly one of paneldown and panelup is visible. Key-event clicks pass the
        // current data entity to ProbationKeyEventService, either to list events or to open the
        // add form with parameters built from the view and the entity, tagged with the action id
        // "addkeyevent".
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case ("lbl_down"):
            case ("vectorap_down"):
            case ("paneldown"):
                this.getView().setVisible(false, new String[]{"paneldown"});
                this.getView().setVisible(true, new String[]{"worksumpanelap","attachmentpanel","panelup"});
                break;
            case ("lbl_up"):
            case ("vectorap_up"):
            case ("panelup"):
                this.getView().setVisible(false, new String[]{"panelup","worksumpanelap","attachmentpanel"});
                this.getView().setVisible(true, new String[]{"paneldown"});
                break;
            case ("keyeventpanel"):
                ProbationKeyEventService.getInstance().showFormKeyEventListByMob(getView(), getModel().getDataEntity());
                break;
            case ("addkeyevent"):
                ProbationKeyEventService.getInstance().openKeyEventByMob(this, getView(), ProbationKeyEventService
                    .getInstance().buildParamMap(getView(), getModel().getDataEntity()), "addkeyevent");
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        switch (e.getProperty().getName()){
            case KEY_EFFECTDATE:
                // The service reports problems by adding to the list stored under the ERROR code,
                // so that list is created empty first. Only the first message is shown as a
                // notification.
                Map<String, List<String>> errorMap = new HashMap<>();
                errorMap.put(RegBillServiceEnum.ERROR.getCode(),new ArrayList<>());
                IRegBillService.getInstance().doValidateEffectDateAfterEntryDate(this.getModel().getDataEntity(),errorMap, RegBillServiceEnum.ERROR);
                List<String> errors = errorMap.get(RegBillServiceEnum.ERROR.getCode());
                if (CollectionUtils.isNotEmpty(errors)){
                    this.getView().showErrorNotification(errors.get(0));
                }
                break;
            case KEY_WORKSUM:
                this.getView().getModel().setDataChanged(true);
                break;
            default:break;
        }
    }

    /**
     * Nothing runs unless the operation returned a result that succeeded. After save_mobile, the
     * platform's own message is turned off and a localized success message is shown instead. The
     * status label is then refreshed from the saved status, and the page switches to view and
     * rebuilds the read-only attachments. modify switches back to the edit layout. selfsubmit
     * shows the floating success page and then invokes refresh. delete opens hrobs_mob_portalhome
     * as a floating form.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        if (Objects.isNull(operationResult) || !operationResult.isSuccess()){
            return;
        }
        switch (e.getOperateKey()) {
            case "save_mobile":
                operationResult.setShowMessage(false);
                this.getView().showMessage(ResManager.loadKDString("保存成功", "RegBaseBillMobPlugin_0", "hr-hdm-formplugin", new Object[0]), "", MessageTypes.ImageWithText_m);
                //状态信息展示
                Label statusLab = (Label) this.getControl("status"); //状态
                String auditStatus = (String)this.getModel().getValue("billstatus");
                statusLab.setText(RegBillStatusEnum.getName(auditStatus));
                //切换成查看状态
                switchViewAndEditStatus(true);
                buildViewAttachment();
                break;
            case "modify":
                switchViewAndEditStatus(false);
                break;
            case "selfsubmit":
                //显示提交成功
                this.showSubmitSuccess();
                //刷新页面
                this.getView().invokeOperation("refresh");
                break;
            case "delete":
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId("hrobs_mob_portalhome");
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }


    /**
     * 切换当前界面展示效果
     * @param isView
     */
    private void switchViewAndEditStatus(boolean isView) {
        //附件的展示
        setAttachmentPanel();

        //查看状态下展示查看面板、编辑/删除按钮、审批进度
        this.getView().setVisible(isView, new String[]{PANEL_VIEW, "bar_edit", "bar_delete","approvalap"});
        //查看状态下隐藏保存按钮、编辑面板、标题、附件上传等
        this.getView().setVisible(!isView, new String[]{"bar_save", PANEL_NEW, "worksumflexpanel", "regtitle", "attachment"});
    }

    /**
     * 显示提交成功页面
     */
    private void showSubmitSuccess() {
        // Opens the hdm_self_submited page through the shared utility, passing null as the
        // parameter map.
        RegBaseBillMobUtils regBaseBillMobUtils = RegBaseBillMobUtils.getInstance();
        regBaseBillMobUtils.showPage("hdm_self_submited", this, null);
    }


    /**
     * 根据编辑附件是否有数据，切换查看附件面板与默认无附件提示的显示
     */
    private void setAttachmentPanel() {
        AttachmentPanel attachment = this.getView().getControl("attachment");
        List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
        // A null list and an empty list are handled the same way: the read-only panel is hidden,
        // and the no-attachment placeholder is shown and filled.
        if (attachmentData != null && attachmentData.size() > 0) {
            //有数据
            getView().setVisible(Boolean.FALSE, new String[]{"defaultattachment"});
            getView().setVisible(Boolean.TRUE, new String[]{"attachmentpanelap"});
        } else {
            //没数据
            getView().setVisible(Boolean.TRUE, new String[]{"defaultattachment"});
            getView().setVisible(Boolean.FALSE, new String[]{"attachmentpanelap"});
            //展示默认数据
            setAttachmentDefaultImage();
        }
    }


    /**
     * Fills the placeholder with a fixed image and a localized "no attachment" text. If the image
     * control is not found, it returns before setting the text, so the label is left as it was.
     */
    private void setAttachmentDefaultImage() {
        //image|lbl
        Image image = (Image) getView().getControl("attachmentdefaultimage");
        if (image == null) {
            return;
        }
        image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");

        //展示数值
        Label defaultData = (Label) getControl("noattachment");
        defaultData.setText(ResManager.loadKDString("暂无附件", "RegBaseBillMobPlugin_2", "hr-hdm-formplugin", new Object[0]));
    }


}
