/*
 * Drives the employee self-service probation-conversion application form. Before the form opens,
 * it looks up the current user's personnel file and any bill already in process. It records the
 * outcome as custom parameters on the show parameter: an in-process marker, who started the bill,
 * or an error message. createNewData builds a fresh bill only when no in-process marker was set,
 * and beforeBindData reads the same parameters to apply HR-started controls, run further
 * eligibility checks and, on any error, show a box and reset the form to an unsaved new bill.
 * After binding, the display is adjusted; save and self-submit pre-fill bills waiting for
 * resubmission and, once they succeed, switch the form to view mode, with self-submit opening a
 * modal notice whose closing refreshes the bill.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.common.PermissionValidateUtil;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.exteral.IRegBillCodeService;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegInitService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.reg.enums.RegNewAuditStatusEnum;
import kd.hr.hdm.common.reg.enums.RegTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

/**
 * @description: 转正申请单
 */
public class WebRegSelfHelpPlugin extends AbstractBillPlugIn {

    /**
     * Logger used only when the resignation check in validateRegSelfApply throws.
     */
    private static final Log LOGGER = LogFactory.getLog(WebRegSelfHelpPlugin.class);

    // -----------------------转正申请单控件标识---------------------
    // 转正结果图片
    private static final String IMAGE_KEY = "agreeregimage";
    // 转正结果状态
    private static final String REG_STATUS_REMARK = "lbregstatusremark";
    // -----------------------转正申请单参数---------------------
    // 唯一性校验错误提示
    private static final String REG_UNIQUE_VALIDATE_ERROR_MSG = "errorMsg";
    // 是否已发起流程
    private static final String REG_ON_THE_WAY = "on_the_way";
    // 是否已发起转正申请
    private static final String REG_ON_THE_WAY_BY_HR = "on_the_way_by_hr";
    // 是否由员工发起
    private static final String REG_ON_THE_WAY_BY_SELF = "on_the_way_by_self";

    /**
     * Callback id of the validation box shown by regValidateTips; confirmCallBack closes the view
     * when this box ends with Cancel.
     */
    private static final String REG_VALIDATE_CALL_BACK_ID = "reg_self_validate_bullet_frame";

    /**
     * Close callback id of the modal notice opened after a successful self-submit; closedCallBack
     * uses it to retitle and refresh the bill.
     */
    private static final String SELF_SUBMIT_TIP_CLOSE_BACK_ID = "self_submit_tip_close_back_id";

    // 鉴权应用
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Custom-parameter key under which preOpenForm stores the app id used for permission checks,
     * for every form id this plugin is attached to.
     */
    private static final String CHECK_RIGHT_APP_ID ="checkRightAppId";
    /**
     * Fields loaded for in-process bills: validateBillInProcess reads billstatus, auditstatus,
     * regcategory, regbilltype, isviewflow and regstatus, and preOpenForm reads id to open the
     * bill.
     */
    private static final String REG_SELECT_FIELDS = "id,billno,auditstatus,billstatus,regbilltype,regcategory,isviewflow,regstatus";

    /**
     * Key of the key-event tab, hidden by loadKeyEventPanel when the user lacks the key-event
     * permission.
     */
    private static final String KEYEVENT_TAP = "keyeventap";
    /**
     * The LBL_ADD label and the BAR_ADDKEYEVENT item of TOOLBARAP_KEYEVENT both lead to
     * openKeyEvent.
     */
    private static final String LBL_ADD = "lbl_add";
    private static final String TOOLBARAP_KEYEVENT = "toolbarap_keyevent";
    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";

    /**
     * Close callback id of the key-event form; on its close the key-event panel is reloaded so
     * newly added events appear.
     */
    private static final String REG_EVENT_ADD_CLOSE_BACK_ID = "reg_event_add_close_back_id";

    /**
     * Registers the toolbar item listener and the label click listener, without which neither
     * itemClick nor click would reach openKeyEvent.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(TOOLBARAP_KEYEVENT);
        this.addClickListeners(LBL_ADD);
    }

    /**
     * Only the add label is handled here; any other clicked control gets just the superclass
     * handling.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if(LBL_ADD.equals(key)){
            openKeyEvent();
        }
    }

    /**
     * Of the toolbar items, only BAR_ADDKEYEVENT does anything here.
     */
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if(BAR_ADDKEYEVENT.equals(itemKey)){
            openKeyEvent();
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        // 鉴权
        parameter.setCustomParam(CHECK_RIGHT_APP_ID, HSSC_APP_ID);
        //校验
        if (!"hdm_regselfhelpbill".equals(parameter.getFormId())) {
            // Other form ids only receive the permission app id; the remaining checks apply to the
            // self-help bill alone.
            return;
        }
        // A form opened from a workflow is marked as employee-started and returns before the
        // in-process lookup, so the workflow's own bill is shown unchanged.
        boolean isFromWorkFlow = isFromWorkFlow(parameter);
        if (isFromWorkFlow) {
            parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_SELF);
            return;
        }
        //① 是否已发起流程校验
        DynamicObject ermanDynamicObject = IRegInitService.getInstance().getErmanFileBySysId();
        // Without the current user's personnel file none of the later checks can run, so opening
        // is aborted with an error.
        if (ermanDynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("获取人员档案信息异常，请联系管理员", "WebRegSelfHelpPlugin_8", "hr-hdm-formplugin", new Object[0]));
        }
        // Default caption for a brand-new application; it is replaced by a caption with the
        // person's name whenever a blocking in-process bill is found.
        String title = ResManager.loadKDString("新增转正申请", "WebRegSelfHelpPlugin_0", "hr-hdm-formplugin", new Object[0]);
        DataValidate<DynamicObject> dataValidate = validateBillInProcess(ermanDynamicObject);
        // A non-null result means a bill is in process; the REG_ON_THE_WAY marker then makes
        // createNewData return without building a new bill.
        if (dataValidate != null) {
            parameter.setCustomParam(REG_ON_THE_WAY, REG_ON_THE_WAY);
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            // Pass range: the existing bill is opened by its id in view mode instead of creating a
            // new one.
            if (ValidateRangeEnum.VALIDATE_PASS == range) {
                // 转正申请单已由人员发起
                parameter.setStatus(OperationStatus.VIEW);
                DynamicObject regBillDynamicObject = (DynamicObject) dataValidate.getData();
                parameter.setPkId(regBillDynamicObject.getLong("id"));
                // Starts as employee-started, and any bill type other than EMP overrides this to
                // HR-started, which setControlOfHRApply later checks.
                parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_SELF);
                String regBillType = regBillDynamicObject.getString("regbilltype");
                if (!RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
                    parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_HR);
                }
            } else {
                // Error range: the form still opens in add-new mode but carries the serialized
                // error, which beforeBindData shows before clearing the bound values.
                parameter.setStatus(OperationStatus.ADDNEW);
                parameter.setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, dataValidate.getValidatorContext().map2String());
            }
            title = ResManager.loadKDString("转正申请 - %s", "WebRegSelfHelpPlugin_9", "hr-hdm-formplugin", new Object[]{ermanDynamicObject.getString("person.name")});
        }
        parameter.setCaption(title);
    }

    /**
     * Any non-null SCENE custom parameter counts as an opening from a workflow; its value is not
     * inspected.
     */
    private boolean isFromWorkFlow(BillShowParameter parameter) {
        Object scene = parameter.getCustomParam("SCENE");
        return scene != null;
    }

    /**
     * A missing or failed operation result leaves the view unchanged.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = e.getOperateKey();
        // After a successful save or self-submit the bill becomes read-only: view status, the
        // flexpanelap panel shown, data refreshed and the new view state sent to the client before
        // the optional notice opens.
        if ("save_self_pc".equals(operateKey) || "selfsubmit".equals(operateKey)) {
            getView().setStatus(OperationStatus.VIEW);
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
            getView().invokeOperation("refresh");
            getView().sendFormAction(getView());

            // 增加提示界面
            selfSubmitTip(operateKey, operationResult);
        }
    }

    /**
     * For self-submit only, the standard success message is suppressed and a modal notice form is
     * opened instead, with its closing routed to closedCallBack under
     * SELF_SUBMIT_TIP_CLOSE_BACK_ID.
     */
    private void selfSubmitTip(String operateKey, OperationResult operationResult) {
        if ("selfsubmit".equals(operateKey)) {
            operationResult.setShowMessage(false);
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hdm_reg_self_submited_pc");
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, SELF_SUBMIT_TIP_CLOSE_BACK_ID));
            getView().showForm(parameter);
        }
    }

    /**
     * The two callback checks are independent. After the submit notice closes, the title gets the
     * person's name in the same form preOpenForm uses for an existing bill and the bill is
     * refreshed; after the key-event form closes, the panel is reloaded.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (SELF_SUBMIT_TIP_CLOSE_BACK_ID.equals(actionId)) {
            String personName = getModel().getDataEntity().getString("ermanfile.person.name");
            getView().setFormTitle(new LocaleString(ResManager.loadKDString("转正申请 - %s", "WebRegSelfHelpPlugin_9", "hr-hdm-formplugin", new Object[]{personName})));
            getView().invokeOperation("refresh");
        }
        if(HRStringUtils.equals(closedCallBackEvent.getActionId(), REG_EVENT_ADD_CLOSE_BACK_ID)){
            this.loadKeyEventPanel();
        }
    }

    /**
     * Runs before save and self-submit so that a resubmitted bill is completed before the
     * operation reads its data.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("save_self_pc".equals(operateKey) || "selfsubmit".equals(operateKey)) {
            setRegInfoOfWaitRepeatSubmit();
        }
    }

    /**
     * Only for bills waiting to be resubmitted. The comment is reset to agree and the effective
     * date copied from the expected conversion date, so when that date is set buildRegCategory
     * always picks normal because both dates are equal; setDataChanged(false) keeps these
     * programmatic edits from marking the form as modified.
     */
    private void setRegInfoOfWaitRepeatSubmit() {
        DynamicObject regBillDynamicObject = getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            regBillDynamicObject.set("regcomment_id", RegCommentEnum.AGREE.getId());
            regBillDynamicObject.set("effectdate", regBillDynamicObject.getDate("preactualdate"));
            buildRegCategory(regBillDynamicObject);
            getModel().setDataChanged(Boolean.FALSE);
        }
    }

    /**
     * Display setup after binding; the switch to edit for resubmission runs first, so later steps
     * see the final bill status, and b_ermanfile is filled last.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 从审批视图打开待重新提交的单据时改为编辑态
        changeMetaBillStatusFromMessageCenter();
        // 设置控件可见性及必录
        setVisibleControl();
        // 转正结果图片
        setImageRemark();
        // 单据状态标签
        setAuditStatusLabelWithColorful(getModel().getDataEntity().getString("billstatus"));
        // 试用期文本
        buildProbationText();
        // 导师信息
        setTutor();
        // 关键事件
        loadKeyEventPanel();
        setBermanFile();
    }

    /**
     * b_ermanfile为空时，用ermanfile填充
     * */
    private void setBermanFile(){
        // Fills b_ermanfile only when it is empty, so an existing value is never overwritten.
        if(HRObjectUtils.isEmpty(getModel().getValue("b_ermanfile"))){
            getModel().setValue("b_ermanfile",getModel().getValue("ermanfile"));
        }

    }

    /**
     * Reads the employee's tutor attachments through the hrpi service and fills the tutor fields
     * from the tutor's primary personnel file; the tutor panel is hidden when no tutor record or
     * no file is found.
     */
    private void setTutor() {
        IDataModel model = getModel();
        // 导师信息
        long employeeId = getModel().getDataEntity().getLong("ermanfile.employee.id");
        List<Map<String, Object>> tutorList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{employeeId, "hrpi_emptutor"});
        if (tutorList == null || tutorList.size() < 1) {
            getView().setVisible(Boolean.FALSE, new String[]{"paneltutor"});
            return;
        }
        // When several tutor records exist, only the first is used.
        Long tutorId = (Long) tutorList.get(0).get("tutor_id");
        DynamicObject ermanfile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile", new Object[]{tutorId});
        if (ermanfile == null) {
            getView().setVisible(Boolean.FALSE, new String[]{"paneltutor"});
            return;
        }
        DynamicObject person = ermanfile.getDynamicObject("person");
        DynamicObject empposorgrel = (DynamicObject) ermanfile.get("empposrel");
        String position = empposorgrel.getString("position.name");
        String stdPosition = empposorgrel.getString("stdposition.name");
        // 填充导师信息
        model.setValue("tutor", person.getString("name"));
        model.setValue("tutorenterprise", empposorgrel.getString("company.name"));
        model.setValue("tutoradminorg", empposorgrel.getString("adminorg.name"));
        // Falls back to the standard position name when no position name is set.
        model.setValue("tutorposition", position == null ? stdPosition : position);
    }

    /**
     * 审批视图中打开状态为待重新提交的转正申请单时，将单据改为编辑状态，便于维护数据并重新提交
     */
    private void changeMetaBillStatusFromMessageCenter() {
        // Outside the approval view the bill status stays as the form was opened.
        boolean auditView = TransferCommonUtil.isAuditView(getView());
        if (auditView) {
            String billStatus = getModel().getDataEntity().getString("billstatus");
            String formId = getView().getFormShowParameter().getFormId();
            if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)
                    && "hdm_regselfhelpbill".equals(formId)) {
                ((IBillView)getView()).setBillStatus(BillOperationStatus.EDIT);
            }
        }
    }

    /**
     * Joins the probation number and the unit's display name with no separator, e.g. a value of 6
     * and a unit named X give "6X"; nothing is written when the unit is null.
     */
    private void buildProbationText() {
        Integer value = (Integer) getModel().getValue("probation");
        Object unit = getModel().getValue("probationunit");
        if (unit != null) {
            String name = RegDateUnitEnum.getName((String) unit);
            getModel().setValue("probationtext", value + name);
        }
    }

    /**
     * Returns without supplying a data entity when preOpenForm found a bill in process. Otherwise
     * the new bill is created from the entity type, filled from the current user's personnel file
     * and then completed by setOtherField.
     */
    public void createNewData(BizDataEventArgs e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        Object regOnTheWay = parameter.getCustomParam(REG_ON_THE_WAY);
        if (regOnTheWay != null) {
            return;
        }
        BillEntityType type = (BillEntityType) getModel().getDataEntityType();
        DynamicObject newData = (DynamicObject) type.createInstance();
        e.setDataEntity(newData);
        DynamicObject ermanDynamicObject = IRegInitService.getInstance().getErmanFileBySysId();
        IRegInitService.getInstance().initDynamicObjectByErmanFile(newData, ermanDynamicObject);
        setOtherField(newData);
    }

    /**
     * Closes the form when the validation box raised by regValidateTips ends with Cancel; any
     * other result keeps it open.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (REG_VALIDATE_CALL_BACK_ID.equals(callBackId)) {
            if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
                getView().close();
            }
        }
    }

    /**
     * 绑定数据前，对转正申请单做HR发起及转正资格校验
     *
     * @param event
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String formId = getView().getFormShowParameter().getFormId();
        if ("hdm_regselfhelpbill".equals(formId)) {
            // Personnel file of the bound bill; for a new bill it was filled from the current
            // user's file in createNewData.
            DynamicObject ermanFileDynamicObject = getModel().getDataEntity().getDynamicObject("ermanfile");
            // 转正申请单已由HR端发起
            setControlOfHRApply();
            // 转正校验
            validateRegSelfApply(ermanFileDynamicObject);
            // validateRegSelfApply may store a new error, and regValidateTips then shows whichever
            // error is present, including one stored earlier by preOpenForm.
            boolean validated = regValidateTips();
            // 校验存在错误信息，清空页面已绑定的数值
            if (validated) {
                clearRegInfo();
            }
        }
    }

    /**
     * Switches the view to ADDNEW, clears the id and sets temporary-storage status, so the form no
     * longer refers to the loaded bill; the dates, probation and work summary are blanked, and
     * setDataChanged(false) keeps these resets from counting as user edits.
     */
    private void clearRegInfo() {
        ((IBillView)getView()).setBillStatus(BillOperationStatus.ADDNEW);
        IDataModel model = getModel();
        model.setValue("id", null);
        model.setValue("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        model.setValue("entrydate", null);
        model.setValue("probation", null);
        model.setValue("probationunit", null);
        model.setValue("preactualdate", null);
        model.setValue("worksum", null);
        model.setDataChanged(Boolean.FALSE);
    }

    /**
     * Acts only when preOpenForm marked the bill as HR-started; a missing marker or the
     * employee-started marker returns at once. A bill in status code "A" also gets the creator
     * tip.
     */
    private void setControlOfHRApply() {
        Object regOnWay = getView().getFormShowParameter().getCustomParam(REG_ON_THE_WAY_BY_HR);
        if (regOnWay == null || REG_ON_THE_WAY_BY_SELF.equals(regOnWay)) {
            return;
        }
        // 转正申请已由HR发起
        setDefaultControlByHRApply();
        String billStatus = getModel().getDataEntity().getString("billstatus");
        if ("A".equals(billStatus)) {
            setControlOfStorage();
        }
    }

    /**
     * The tip names the bill's creator as the one who already started the application.
     */
    private void setControlOfStorage() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String name = dataEntity.getDynamicObject("creator").getString("name");
        String viewHRApply = ResManager.loadKDString("%s已为您发起转正申请，您无需重新发起",
                "WebRegSelfHelpPlugin_7", "hr-hdm-formplugin", new Object[]{name});
        getView().showTipNotification(viewHRApply);
    }

    /**
     * Work summary stops being mandatory for HR-started bills, and the apply-type label shows the
     * name matching the bill's regbilltype.
     */
    private void setDefaultControlByHRApply() {
        TextEdit fieldEdit = getView().getControl("worksum");
        fieldEdit.setMustInput(false);
        DynamicObject dataEntity = getModel().getDataEntity();
        Label label = getView().getControl("regapplytype");
        label.setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
    }

    /**
     * 存在校验错误时弹出提示
     *
     * @return 是否存在校验错误
     */
    private boolean regValidateTips() {
        Object errorMsg = getView().getFormShowParameter().getCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG);
        if (errorMsg != null) {
            // The box offers only OK; its callback id routes the result to confirmCallBack.
            getView().showConfirm(errorMsg.toString(), MessageBoxOptions.OK, new ConfirmCallBackListener(REG_VALIDATE_CALL_BACK_ID));
            return true;
        }
        return false;
    }

    /**
     * 转正校验
     *
     * @param ermanFileDynamicObject
     */
    private void validateRegSelfApply(DynamicObject ermanFileDynamicObject) {
        // Skips all checks when any started-by marker was set or an error is already recorded.
        Object regOnWay = getView().getFormShowParameter().getCustomParam(REG_ON_THE_WAY_BY_HR);
        Object errorMsg = getView().getFormShowParameter().getCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG);
        if (regOnWay != null || errorMsg != null) {
            return;
        }
        // Checks run in order: licence, labor relation status, then resignation. Each failure
        // stores its message under REG_UNIQUE_VALIDATE_ERROR_MSG and stops the remaining checks.
        long personId = ermanFileDynamicObject.getLong("person_id");
        if (!RegPageUtils.haveLicence(personId, getView())) {
            errorMsg = ResManager.loadKDString("您的许可校验异常，无法发起转正，请联系系统管理员确认许可信息！","WebRegSelfHelpPlugin_1", "hr-hdm-formplugin", new Object[0]);
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            return;
        }
        long employeeId = ermanFileDynamicObject.getLong("employee_id");
        Long laborrelStatus = RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId);
        // Only a probation labor relation status may apply; on-job formal employees get their own
        // message, and every other status gets the generic one.
        if (!LabRelConstants.PROBATION.equals(laborrelStatus)) {
            if (LabRelConstants.ON_ZHT_JOB.equals(laborrelStatus)) {
                errorMsg = ResManager.loadKDString("您已是正式员工，无需发起转正申请",
                        "WebRegSelfHelpPlugin_2", "hr-hdm-formplugin", new Object[0]);
            } else {
                errorMsg = ResManager.loadKDString("非试用状态的员工不允许发起转正申请",
                        "WebRegSelfHelpPlugin_3", "hr-hdm-formplugin", new Object[0]);
            }
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            return;
        }
        // 是否存在离职流程 isExistQuiting
        try {
            // The primary personnel file is fetched again by person id for the resignation check;
            // any exception from either call is logged and turned into an error message instead of
            // failing the form opening.
            DynamicObject ermanfile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile", new Object[]{personId});
            boolean existQuiting = IPersonAboutService.getInstance().isExistQuiting(ermanfile);
            if(existQuiting){
                errorMsg = ResManager.loadKDString("正在离职中的员工不允许发起转正申请",
                        "WebRegSelfHelpPlugin_4", "hr-hdm-formplugin", new Object[0]);
                getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            }
        } catch (Exception exception) {
            LOGGER.error("WebRegSelfHelpPlugin.beforeBindData error: ", exception);
            errorMsg = ResManager.loadKDString("获取试用期信息异常，请联系管理员",
                    "WebRegSelfHelpPlugin_5", "hr-hdm-formplugin", new Object[0]);
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
        }
    }

    /**
     * Returns null when no bill is in process, or when the first bill is approved and either
     * abandoned or of the postponed category, so such a bill does not block a new application.
     * Only the first returned bill is examined.
     */
    private DataValidate<DynamicObject> validateBillInProcess(DynamicObject ermanDynamicObject) {
        long employeeId = ermanDynamicObject.getLong("employee.id");
        DynamicObject[] dynamicObjects = IRegBillService.getInstance().queryBillInProcess(
                Collections.singletonList(employeeId), REG_SELECT_FIELDS);
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return null;
        }
        DynamicObject regBill = dynamicObjects[0];
        if (HRStringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(), regBill.getString("billstatus"))
            && (HRStringUtils.equals(RegNewAuditStatusEnum.ABANDONED.getCode(), regBill.getString("auditstatus"))
                || RegCategoryEnum.POSTPHONE.getId().equals(regBill.getLong("regcategory.id")))) {
            return null;
        }
        DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(dynamicObjects[0]);
        String regBillType = regBill.getString("regbilltype");
        boolean isViewFlow = regBill.getBoolean("isviewflow");
        // A bill that is neither employee-started nor viewable in the flow becomes an error, e.g.
        // an HR-started bill with isviewflow false; its message switches to the formal-employee
        // text when the bill's conversion status is already converted. Otherwise the range is left
        // as the builder set it.
        if (!isViewFlow && !RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            String errorMsg = ResManager.loadKDString("您已经有一条在过程中的转正申请，无需重新发起转正申请",
                    "WebRegSelfHelpPlugin_6", "hr-hdm-formplugin", new Object[0]);
            if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regBill.getString("regstatus"))) {
                errorMsg = ResManager.loadKDString("您已是正式员工，无需发起转正申请",
                        "WebRegSelfHelpPlugin_2", "hr-hdm-formplugin", new Object[0]);
            }
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        }
        return dataValidate;
    }


    /**
     * 初始化单据页面表单数据
     *
     * @param newData
     */
    private void setOtherField(DynamicObject newData) {
        // Numbers the bill by the code rule of hdm_regbasebill, marks it employee-started and not
        // a direct conversion, defaults the comment to agree and makes the current user the
        // creator.
        String num = IRegBillCodeService.getInstance().getCodeByCodeRule("hdm_regbasebill", newData);
        newData.set("billno", num);
        newData.set("regbilltype", RegBillTypeEnum.EMP.getStatus());
        newData.set("isdirectregular", Boolean.FALSE);
        newData.set("regcomment_id", RegCommentEnum.AGREE.getId());
        newData.set("syncstatus", "-2");
        Long createId = RequestContext.get().getCurrUserId();
        newData.set("creator", createId);
        // A category is derived only if the effective and expected dates were already filled
        // during the personnel-file initialisation.
        buildRegCategory(newData);
        // 最后修改时间
        newData.set("modifytime", new Date());
        newData.set("createtime", new Date());
    }

    /**
     * 操作状态为查看状态或从流程打开，且标签控件存在时，设置标签。
     *
     * @param billStatus
     */
    private void setAuditStatusLabelWithColorful(String billStatus) {
        if (billStatus == null) {
            return;
        }
        OperationStatus status = getView().getFormShowParameter().getStatus();
        Control regStatusRemark = getView().getControl(REG_STATUS_REMARK);
        BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
        boolean isFromWorkFlow = isFromWorkFlow(billShowParameter);
        // The label is drawn only in view status or when opened from a workflow, and only if the
        // control exists; it is rebuilt as metadata and pushed to the client before being made
        // visible.
        if ((HRStringUtils.equals(status.name(),OperationStatus.VIEW.name()) || isFromWorkFlow)&& regStatusRemark != null) {
            LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful(REG_STATUS_REMARK, billStatus);
            getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
            getView().setVisible(Boolean.TRUE, new String[]{"lbregstatusremark"});
        }
    }

    /**
     * formId为‘转正申请’单,初始化转正结果图片地址。
     */
    private void setImageRemark() {
        String formId = getView().getFormShowParameter().getFormId();
        if ("hdm_regselfhelpbill".equals(formId)) {
            DynamicObject dataEntity = getModel().getDataEntity();
            String trialPeriodResultImageUrl = RegDetailInfoHelper.getInstance().getTrialPeriodResultImageWeb(dataEntity.getString("regstatus"));
            // An empty URL for the current regstatus hides the image control; otherwise the image
            // is shown with that URL.
            if (HRStringUtils.isEmpty(trialPeriodResultImageUrl)) {
                getView().setVisible(Boolean.FALSE, new String[]{IMAGE_KEY});
            } else {
                getView().setVisible(Boolean.TRUE, new String[]{IMAGE_KEY});
                Image image = (Image) getView().getControl(IMAGE_KEY);
                image.setUrl(trialPeriodResultImageUrl);
            }
        }
    }

    /**
     * 设置相关字段的可见性；formId为‘转正申请’单时，生效日期设为非必录。
     *
     */
    private void setVisibleControl() {
        // worksum and probationtext are shown for every form id; only the self-help bill relaxes
        // the effective date.
        getView().setVisible(Boolean.TRUE, new String[]{"worksum", "probationtext"});
        String formId = getView().getFormShowParameter().getFormId();
        if ("hdm_regselfhelpbill".equals(formId)) {
            DateEdit effectDate = getControl("effectdate");
            effectDate.setMustInput(false);
        }
    }

    /**
     * 当生效日期早于预计转正日期时为提前、等于时为正常.
     *
     * @param bill
     *            单据
     */
    private void buildRegCategory(DynamicObject bill) {
        Date effectDate = bill.getDate("effectdate");
        Date pre = bill.getDate("preactualdate");
        // If either date is missing, the category is left unchanged.
        if (effectDate == null || pre == null) {
            return;
        }
        // Example: an effective date on day 10 with an expected date on day 15 gives in-advance,
        // equal dates give normal, and a later effective date leaves the existing category
        // unchanged.
        if (effectDate.before(pre)) {
            bill.set("regcategory_id", RegCategoryEnum.INADVANCE.getId());
        } else if (effectDate.equals(pre)) {
            bill.set("regcategory_id", RegCategoryEnum.NOMAL.getId());
        }
    }

    /** ------------------------关键事件------------------------*/
    private void openKeyEvent(){
        // Builds parameters from the current view and bill and opens the key-event form with a
        // close callback, so closedCallBack reloads the panel once it closes.
        Map<String, Object> paramMap = ProbationKeyEventService.getInstance()
                .buildParamMap(this.getView(),this.getModel().getDataEntity());
        ProbationKeyEventService.getInstance()
                .openKeyEventByWeb(this,this.getView(),paramMap,REG_EVENT_ADD_CLOSE_BACK_ID);
    }

    private void loadKeyEventPanel(){
        // Without the given permission on hdm_regevent in the hssc app the key-event tab is
        // hidden; with it, the flexkeyeventmain panel is filled using parameters built from the
        // current bill.
        boolean isPermission = PermissionValidateUtil.checkPermission(HSSC_APP_ID,
                "hdm_regevent", "47150e89000000ac");
        if(isPermission){
            Map<String, Object> paramMap = ProbationKeyEventService.getInstance()
                    .buildParamMap(this.getView(),this.getModel().getDataEntity());
            ProbationKeyEventService.getInstance().loadKeyEventPanel(this.getView(),"flexkeyeventmain",paramMap);
        }else {
            this.getView().setVisible(Boolean.FALSE,KEYEVENT_TAP);
        }
    }
}
