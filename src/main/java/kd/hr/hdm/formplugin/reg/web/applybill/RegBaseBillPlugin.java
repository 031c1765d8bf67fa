/*
 * Runs the probation-to-regular application bill form: picking an employee file fills the bill and
 * a two-copy person card, and embeds key-event, interview and exam pages (or empty-state pages)
 * for that employee. Form events arrive in order: registerListener, then afterCreateNewData or
 * afterLoadData, then afterBindData. The leader lists that initPersonCard stores in the page cache
 * under "superior" and "charge" are read back by setChargeAndSup after binding, which rebuilds the
 * leader rows and avatars. Save, submit, unsubmit and terminate are checked in beforeDoOperation.
 * When a check needs a confirm dialog, the operation is cancelled, and confirmCallBack or
 * closedCallBack replays it or reports its result.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.business.reg.validator.RegApplyValidatorHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.reg.enums.RegTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.reg.common.RegBillBasePlugin;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

/**
 * 转正申请单-基础插件
 */
public class RegBaseBillPlugin extends RegBillBasePlugin implements BeforeF7SelectListener, ItemClickListener, TipsListener {

    private static final Log LOGGER = LogFactory.getLog(RegBaseBillPlugin.class);
    private static final String PANEL_KEYEVENT = "panelkeyevent";
    private static final String PANEL_ASK = "panelask";
    private static final String PANEL_EXAM = "panelexam";
    private static final String LBL_TITLE = "lbltitle";
    private static final String KEY_ATTACHMENTPANEL = "attachmentpanel";
    private static final String PANEL_MOBILEIMG = "panelmobileimg";
    /**
     * Used both as the operation key handled in beforeDoOperation and as the action id that
     * closedCallBack matches when the terminate confirm dialog closes.
     */
    private static final String DONOTHING_TERMINATE = "donothing_terminate";
    private static final String TRAIL_PERIOD_RESULT_IMAGE_KEY = "trialperiodimage";
    /**
     * Each entry is a control-key prefix; addTipsListener appends "image" and "image1", so
     * "superior" and "charge" yield the four avatar controls superiorimage, superiorimage1,
     * chargeimage and chargeimage1.
     */
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};

    @Override
    public void registerListener(EventObject e) {
        // Each F7 listener is attached only when its control exists in the current form layout, so
        // layouts without one of these fields still open. All three fields are routed to the
        // single switch in beforeF7Select.
        super.registerListener(e);
        BasedataEdit regCateGory = getView().getControl("regcategory");
        if (regCateGory != null) {
            regCateGory.addBeforeF7SelectListener(this);
        }
        BasedataEdit erManFile = getView().getControl("ermanfile");
        if (erManFile != null) {
            erManFile.addBeforeF7SelectListener(this);
        }
        BasedataEdit laborrelstatus = getView().getControl("laborrelstatus");
        if (laborrelstatus != null){
            laborrelstatus.addBeforeF7SelectListener(this);
        }
        //监听名片tips
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> addTipsListener(item));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // A read-only bill can still have its model touched by this plugin while rendering
        // (setValue in afterBindData and afterLoadData). Clearing the changed flag keeps closing
        // such a bill from being treated as closing with unsaved edits.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == status) {
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs before the self-help early return, so b_ermanfile is seeded from the list's custom
        // parameter on every form id.
        this.setErmanFileFromList();
        String formId = getView().getFormShowParameter().getFormId();
        // The self-help bill form stops here and keeps none of the panel, person-page, leader or
        // header handling below.
        if ("hdm_regselfhelpbill".equals(formId)) {
            return;
        }
        setVisibleForAttachmentPanel();
        Object erManFile = getModel().getValue("ermanfile");
        if (!ObjectUtils.isEmpty(erManFile)) {
            // 人员信息
            initShowPage(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
            getView().setVisible(Boolean.FALSE, "rightmainpanel", "panelpersoninfo", "panelbarcode");
            DynamicObject personOjb = (DynamicObject)getView().getModel().getValue("person");
            // showPage queries records by the bill's employee, so it is skipped while no person is
            // set on the bill.
            if (null != personOjb) {
                showPage();
            }
            buildProbationText();
        }
        // Replays the leader lists cached by initPersonCard so the superior and charge rows and
        // avatars survive rebinding.
        setChargeAndSup();
        setDelayInfoOfRegCategory();
        this.setHeadPanelOfModify();
        // 占位符
        setPlaceHoldPanel();
        // 试用期结果图片
        setTrialPeriodResultImage();
        // 组织
        setOrg();
    }

    /**
     * 带有来源标记打开时，组织取人事档案的组织并锁定
     */
    private void setOrg() {
        // The custom parameter must equal its own key string to count as the source tag. In that
        // case the org is copied from the employee file's org id and locked against editing.
        String sourceTag = (String)getView().getFormShowParameter().getCustomParam("reg_apply_source_other_tag");
        if (HRStringUtils.equals(sourceTag, "reg_apply_source_other_tag")){
            getModel().setValue("org", getModel().getDataEntity().getLong("ermanfile.org.id"));
            getView().setEnable(Boolean.FALSE, "org");
        }
    }

    private void setChargeAndSup() {
        // Both cache entries are JSON lists written by initPersonCard. A null entry means no
        // leader of that kind was loaded, and that block is skipped.
        String superiorStr = getPageCache().get("superior");
        String chargeStr = getPageCache().get("charge");
        if (superiorStr != null) {
            //直接上级
            this.getModel().deleteEntryData("superiorentry");
            this.getModel().deleteEntryData("superiorentry1");
            this.getModel().batchCreateNewEntryRow("superiorentry", 1);
            this.getModel().batchCreateNewEntryRow("superiorentry1", 1);
            // Parsed back into the same List<Map<String,Object>> shape that initPersonCard
            // serialised.
            List<Map<String, Object>> superiorList =
                JSONObject.parseObject(superiorStr, new TypeReference<List<Map< String, Object>>>(){});
            setLeaderInfo(this.getView(), superiorList.get(0), "superiorimage");
            setLeaderInfo(this.getView(), superiorList.get(0), "superiorimage1");
        }
        if (chargeStr != null) {
            //负责人
            this.getModel().deleteEntryData("chargeentry");
            this.getModel().deleteEntryData("chargeentry1");
            this.getModel().batchCreateNewEntryRow("chargeentry", 1);
            this.getModel().batchCreateNewEntryRow("chargeentry1", 1);
            List<Map<String, Object>> chargeList =
                JSONObject.parseObject(chargeStr, new TypeReference<List<Map< String, Object>>>(){});
            setLeaderInfo(this.getView(), chargeList.get(0), "chargeimage");
            setLeaderInfo(this.getView(), chargeList.get(0), "chargeimage1");
        }
    }

    /**
     * 设置推迟相关提示，如果是推迟转正申请
     */
    private void setDelayInfoOfRegCategory() {
        // 设置相关信息，如若为推迟转正，则增加提示；
        DynamicObject regBill = this.getModel().getDataEntity();
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            Map<String, Object> postponeInfoMap =
                    IRegProbationService.getInstance().getPostponeInfoOfView(regBill);
            this.getModel().setValue("postponeprobationview", postponeInfoMap.get("postponeprobationview"));
            this.getModel().setValue("probationexview", postponeInfoMap.get("probationexview"));
        }
    }

    /**
     * 根据转正状态渲染试用期结果图片，无图片地址时隐藏
     * */
    private void setTrialPeriodResultImage() {
        DynamicObject dataEntity = getModel().getDataEntity();
        // The image URL is derived from the bill's regstatus alone. An empty URL hides the image
        // control, so statuses without an image show nothing rather than a broken picture.
        String trialPeriodResultImageUrl =
                RegDetailInfoHelper.getInstance().getTrialPeriodResultImageWeb(dataEntity.getString("regstatus"));
        if (HRStringUtils.isEmpty(trialPeriodResultImageUrl)) {
            getView().setVisible(Boolean.FALSE, TRAIL_PERIOD_RESULT_IMAGE_KEY);
        } else {
            getView().setVisible(Boolean.TRUE, TRAIL_PERIOD_RESULT_IMAGE_KEY);
            Image image = (Image)getView().getControl(TRAIL_PERIOD_RESULT_IMAGE_KEY);
            image.setUrl(trialPeriodResultImageUrl);
        }
    }

    /**
     * 设置占位符
     */
    private void setPlaceHoldPanel() {
        // Once an employee file is on the bill, the placeholder panel gives way to the person
        // content.
        Object ermanFile = this.getModel().getDataEntity().get("ermanfile");
        if (ermanFile != null) {
            this.getView().setVisible(Boolean.FALSE, "placeholderflexpanelap");
        }
    }

    private void validateBillStatus() {
        DynamicObject regBillDynamicObject = this.getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        String regBillType = regBillDynamicObject.getString("regbilltype");
        String formId = this.getView().getFormShowParameter().getFormId();
        // The tip appears only when all three hold together: the supplementary self-help form,
        // bill status "G", and the bill type equal to the employee-application status code.
        if ("hdm_regselfhelp_supply".equals(formId) && "G".equals(billStatus) && RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            this.getView().showTipNotification(ResManager.loadKDString("该单据是员工自助申请需由员工本人核实后重新提交单据。", "RegBaseBillPlugin_15", "hr-hdm-formplugin", new Object[0]));
        }

    }

    private void buildProbationText() {
        // The text is the numeric probation followed directly by the unit's display name with no
        // separator. For example, probation 6 and a unit named "X" give "6X".
        Integer value = (Integer) getModel().getValue("probation");
        Object unit = getModel().getValue("probationunit");
        // Without a unit, the combined text is hidden and the raw field group is shown instead;
        // with a unit the two swap visibility.
        if (ObjectUtils.isEmpty(unit)) {
            getView().setVisible(Boolean.FALSE, "probationtext");
            getView().setVisible(Boolean.TRUE, "fieldgrouppanelap");
        } else {
            String name = RegDateUnitEnum.getName((String) unit);
            getModel().setValue("probationtext", value + name);
            getView().setVisible(Boolean.TRUE, "probationtext");
            getView().setVisible(Boolean.FALSE, "fieldgrouppanelap");
        }
    }

    /**
     * Each of the three sections (key events, interviews, exams) is filtered by the bill's
     * employee id. When records exist, the matching list or form page is embedded in its panel
     * with toolbar buttons hidden; otherwise that panel alone gets its empty-state page.
     */
    private void showPage() {
        // 员工
        // 人员id
        DynamicObject personOjb = (DynamicObject)getView().getModel().getValue("person");
        Long personId = (null == personOjb) ? null : personOjb.getLong("id");
        // 任职经历id
        DynamicObject employeeOjb = (DynamicObject)getView().getModel().getValue("bemployee");
        Long employeeId = (null == employeeOjb) ? null : employeeOjb.getLong("id");

        // 导师信息
        loadEmptutorInfo(employeeId);

        // 关键事件
        boolean isExistKeyEvent = new HRBaseServiceHelper("hdm_regevent").isExists(new QFilter("bemployee", "=", employeeId));
        if (isExistKeyEvent) {
            IListView view = RegularBaseUtils.listParameterShow(this, PANEL_KEYEVENT, "hdm_regevent", null, new QFilter("bemployee", "=", employeeId));
            if (null != view) {
                // 隐藏新增/重新导入按钮
                view.setVisible(Boolean.FALSE, "flexpanelap", "modify", "vectorap1", "bar_new");
                // Pushes the visibility changes made on the embedded child view to the client;
                // without it the hidden buttons would still show.
                getView().sendFormAction(view);
            }
        } else {
            // 无数据展示缺省图片
            initShowPage(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
        }

        // 面谈记录
        // 根据对应的员工id查询是否存在面谈记录
        DynamicObject resultObject = RegAskServiceHelper.RESULT_SERVICE_HELPER.queryOne("id", new QFilter("bemployee", "=", employeeId));
        if (resultObject != null) {
            IFormView view = RegularBaseUtils.showPage(this, PANEL_ASK, "hdm_regaskfile", personId, employeeId);
            if (null != view) {
                // 隐藏日志/工具栏/新增/重新导入按钮
                view.setVisible(Boolean.FALSE, "log", "toolbarap", "flexpanelap", "advcontoolbarap");
                getView().sendFormAction(view);
            }
        } else {
            // 无数据展示缺省图片
            initShowPage(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
        }

        // 考核记录
        DynamicObject resultExamObject = RegExamServiceHelper.RESULT_SERVICE_HELPER.queryOne("examresult", new QFilter("bemployee", "=", employeeId));
        if (resultExamObject != null) {
            IFormView view = RegularBaseUtils.showPage(this, PANEL_EXAM, "hdm_regexamfile", personId, employeeId);
            if (null != view) {
                // 隐藏工具栏/新增/重新导入按钮
                view.setVisible(Boolean.FALSE, "advcontoolbarap");
                getView().sendFormAction(view);
            }
        } else {
            // 无数据展示缺省图片
            initShowPage(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
        }
    }

    /**
     * 展示缺省图（没关键事件/面谈记录/考核记录）
     * @param isShowKeyEvent true：展示关键事件缺省图片
     * @param isShowAsk true：展示面谈记录缺省图片
     * @param isShowExam true：展示考核记录缺省图片
     */
    private void initShowPage(Boolean isShowKeyEvent, Boolean isShowAsk, Boolean isShowExam) {
        // The three flags are independent, so callers pick any combination. afterBindData passes
        // all true, while showPage passes one true at a time for the section that lacks data.
        if (isShowKeyEvent) {
            FormModel formModelKeyEvent = new FormModel("hdm_regemptyinfokey", null, "1");
            formModelKeyEvent.setShowType(ShowType.InContainer);
            formModelKeyEvent.setTargetKey(PANEL_KEYEVENT);
            HRShowPageUtils.showPage(formModelKeyEvent, this);
            // The id returned by showPage locates the embedded child view. The title label is
            // hidden there because the empty-state image already carries its description.
            IFormView keyEventPageView = getView().getView(HRShowPageUtils.showPage(formModelKeyEvent, this));
            if (null != keyEventPageView) {
                // 显示缺省图不再显示标题（描述在图上）
                keyEventPageView.setVisible(Boolean.FALSE, LBL_TITLE);
                getView().sendFormAction(keyEventPageView);
            }
        }
        if (isShowAsk) {
            FormModel formModel = new FormModel("hdm_regemptyinfo", null, "1");
            formModel.setShowType(ShowType.InContainer);
            formModel.setTargetKey(PANEL_ASK);
            //返回缺省页面的id
            String askPageId = HRShowPageUtils.showPage(formModel,this);
            IFormView askPageView = getView().getView(askPageId);
            if (null != askPageView) {
                getView().sendFormAction(askPageView);
            }
        }
        if (isShowExam) {
            FormModel formModelOfExam = new FormModel("hdm_regemptyinfoexam", null, "1");
            formModelOfExam.setShowType(ShowType.InContainer);
            formModelOfExam.setTargetKey(PANEL_EXAM);
            String examPageId = HRShowPageUtils.showPage(formModelOfExam, this);
            IFormView examPageView = getView().getView(examPageId);
            if (null != examPageView) {
                getView().sendFormAction(examPageView);
            }
        }
    }

    private void setVisibleForAttachmentPanel() {
        // All four controls are hidden first, then the mobile flag decides which come back. A
        // mobile bill also shows worksum, and panelmobileimg stays hidden in both branches.
        getView().setVisible(Boolean.FALSE, KEY_ATTACHMENTPANEL, PANEL_MOBILEIMG, "worksum", "comment");
        Boolean isMobile = (Boolean)this.getView().getModel().getValue("ismobile");
        if (isMobile) {
            getView().setVisible(Boolean.TRUE, "worksum", KEY_ATTACHMENTPANEL, "comment");
        } else {
            getView().setVisible(Boolean.TRUE,  KEY_ATTACHMENTPANEL, "comment");
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Existing bills opened in the self-help form skip all page set-up below.
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("hdm_regselfhelpbill".equals(formId)) {
            return;
        }
        // Title, person card, header and comment handling must run before the blanket hide that
        // follows. The controls hidden on the next line stay hidden for loaded bills.
        initPageInfo();
        getView().setVisible(Boolean.FALSE, "personflex", "postypelabel", "postypelabel1", "commonpanel", "barcodeap", "panelbarcode1","delayinfoflex");
        // Runs after the page is built so the tip is shown on top of the loaded bill.
        validateBillStatus();
        // 修改单据后再次提交时，数据源中需要有 b_ermanfile 的值
        IDataModel model = getModel();
        if (model.getValue("b_ermanfile") == null) {
            model.setValue("b_ermanfile", model.getValue("ermanfile"));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        executeInCreateNewData();
    }

    private void executeInCreateNewData() {
        // A new bill starts with the application fields disabled; they are enabled only once an
        // employee file is chosen (see serviceForChangePerson). Attachment panel and comment are
        // hidden and then reshown, leaving the rest hidden.
        getView().setEnable(Boolean.FALSE, "regcategory", "regcomment", "comment");
        getView().setVisible(Boolean.FALSE, KEY_ATTACHMENTPANEL, PANEL_MOBILEIMG, "worksum", "comment","personinfocard", "personflex", "effectdate", "headpanel", "postypelabel", "postypelabel1", "delaytime", "delayinfoflex","commonpanel");
        DateEdit effectDate = (DateEdit) this.getControl("effectdate");
        // The effective date is not required while creating the bill.
        effectDate.setMustInput(false);
        getView().setVisible(Boolean.TRUE, KEY_ATTACHMENTPANEL, "comment");
        // When the caller passes an employee file, it is written into the bill and locked together
        // with the org. The person data and record pages are then filled at once, exactly as if
        // the user had picked the file.
        Object erManFile = getView().getFormShowParameter().getCustomParam("ermanfile");
        if (!ObjectUtils.isEmpty(erManFile)) {
            getView().setVisible(Boolean.TRUE, "panelbarcode");
            getModel().setValue("ermanfile", erManFile);
            getView().setEnable(Boolean.FALSE, "ermanfile", "org");
            this.serviceForChangePerson();
        }
    }

    private void setErmanFileFromList(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object erManFile = formShowParameter.getCustomParam("ermanfile");
        // Fills b_ermanfile only when the caller passed a file and the bill has none yet, so an
        // already stored value is never overwritten.
        if (!HRObjectUtils.isEmpty(erManFile) && HRObjectUtils.isEmpty(this.getModel().getValue("b_ermanfile"))) {
            this.getModel().setValue("b_ermanfile", erManFile);
        }
    }

    private void initPageInfo() {
        // 将名字显示在标题上
        String formTitle = ResManager.loadKDString("转正申请 - %s", "RegBaseBillPlugin_2", "hr-hdm-formplugin",  new Object[] {getModel().getDataEntity().getString("person.name")});
        getView().setFormTitle(new LocaleString(formTitle));
        String openByList = (String) getView().getFormShowParameter().getCustomParam("list");
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        // businessKey takes precedence: when present, the title panel is hidden and the list
        // parameter is not consulted. Only without it does opening from a list force view status
        // and show the right panel.
        if (!HRStringUtils.isEmpty(bizKey)) {
            getView().setVisible(Boolean.FALSE, "titlepanelflex");
        } else if (!HRStringUtils.isEmpty(openByList)) {
            getView().setVisible(Boolean.TRUE, "rightmainpanel");
            getView().setStatus(OperationStatus.VIEW);
        }
        // 人员与单据中对应的值
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        // The map is built from the employee file currently on the bill; initPersonCard reads its
        // keys.
        Map<String, Object> personAboutMaps = personAboutService.buildPersonChangeParams(
            this.getModel().getDataEntity().getDynamicObject("ermanfile"));
        // 初始化人员名片
        initPersonCard(personAboutMaps);
        getView().setVisible(Boolean.FALSE, "vectorap");

        // 处理申请意见
        executeRegComment(getModel().getDataEntity().getDynamicObject("regcomment"));
        // 处理单据头
        executeBillHead();
        // Bills still in temporary storage keep the right panel hidden even if the list branch
        // above showed it.
        if(RegBillStatusEnum.TEMPSTORAGE.getCode().equals(getModel().getDataEntity().getString("billstatus"))) {
            getView().setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }

    private void executeBillHead() {
        DynamicObject dataEntity = getModel().getDataEntity();

        // The header labels are filled only when the layout contains the header panel, so forms
        // without it skip this block.
        Control headpanel = this.getView().getControl("headpanel");
        if (headpanel != null) {
            // 单据编号
            ((Label)getView().getControl("billnolabel")).setText(dataEntity.getString("billno"));
            // 申请组织
            ((Label)getView().getControl("lblorg")).setText(dataEntity.getString("org.name"));
            // 申请人
            ((Label)getView().getControl("lblcreator")).setText(dataEntity.getString("creator.name"));
            // 申请时间
            Date date = dataEntity.getDate("createtime");
            String dateString = DateUtils.formatDate(date);
            ((Label)getView().getControl("lblcreatetime")).setText(dateString);
            // 单据状态
            this.setAuditStatusLabelWithColorful(dataEntity.getString("billstatus"));
            // 转正申请类型
            ((Label)getView().getControl("regtype")).setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        String bizKey = (String)formShowParameter.getCustomParam("businessKey");
        // Two cases bypass every check below: the supplementary self-help form opened with a
        // businessKey, and the hrvalidate operation.
        if (("hdm_regselfhelp_supply".equals(formId) && !HRStringUtils.isEmpty(bizKey))
            || HRStringUtils.equals("hrvalidate",formOperate.getOperateKey())) {
            return;
        }
        // 选中的单据
        DynamicObject bill = this.getModel().getDataEntity();
        switch (formOperate.getOperateKey()) {
            case "save":
            case "submit":
            case "submiteffect":
                //必录校验
                String errorMsg = IRegProbationService.getInstance().getMustInputErrorMsg(this.getModel().getDataEntity());
                // An empty message means every required field is filled; otherwise the message is
                // shown and the operation cancelled before validation runs.
                if (errorMsg.length() > 0) {
                    getView().showErrorNotification(errorMsg);
                    args.setCancel(true);
                    return;
                }
                //转正校验
                validateRegApplyBeforeSubmit(bill, formOperate, args);
                break;
            case "unsubmit":
                //撤销引发的校验
                DataValidate<DynamicObject> dataValidate = RegApplyValidatorHelper.validateUnsubmit(this.getBill());
                if (ValidateRangeEnum.VALIDATE_ERROR == dataValidate.getValidatorContext().getRange()) {
                    getView().showErrorNotification(dataValidate.getValidatorContext().map2String());
                    args.setCancel(true);
                    return;
                }
                RefObject<String> afterConfirm = new RefObject<>();
                // First click: the option carries no "afterconfirm" variable, so a confirm dialog
                // is shown and the operation cancelled. If the user clicks Yes, confirmCallBack
                // re-invokes unsubmit with the variable set, this test then passes, and the
                // operation proceeds without a second prompt.
                if (!formOperate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("unsubmit", this);
                    String confirmTip = ResManager.loadKDString("该单据撤销后流程将回到暂存，是否继续？", "RegBaseBillPlugin_4", "hr-hdm-formplugin");
                    this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                    args.setCancel(true);
                }
                break;
            case DONOTHING_TERMINATE:
                DynamicObject regBill = this.getBill();
                // Termination is checked against the stored bill. A failure shows a message chosen
                // from the bill's regstatus and stops.
                boolean success = IRegBillService.getInstance().terminateValidate(regBill);
                if (!success) {
                    RegPageUtils.showTerminateMsg(this.getView(), regBill.getString("regstatus"));
                    args.setCancel(true);
                    return;
                }
                // The real termination happens behind the confirm dialog, whose result returns
                // through closedCallBack under action id DONOTHING_TERMINATE. The original
                // operation is therefore always cancelled.
                RegPageUtils.showTerminateConfirm(this, DONOTHING_TERMINATE, regBill.getPkValue());
                // 终止由确认弹框处理，取消原操作
                args.setCancel(true);
                break;
            default:
                break;
        }

    }

    /**
     * 获取对应单据
     * @return DB中的单据
     */
    private DynamicObject getBill() {
        // Reloads the bill by the current primary key through the repository, giving the stored
        // state instead of the edited form data.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        return HDMRegBaseBillRepository.getInstance().queryOne(pkValue);
    }

    /**
     * 转正申请：提交时校验
     * @param billObj 申请单对象
     * @param formOperate 表单操作
     * @param args 操作参数
     * */
    private void validateRegApplyBeforeSubmit(DynamicObject billObj, FormOperate formOperate,
        BeforeDoOperationEventArgs args) {
        // The validator takes a list and returns results keyed by bill id, so the single bill is
        // wrapped and its own entry is taken back out by id. RegPageUtils then decides whether to
        // cancel, confirm or let the operation continue.
        Map<Long, Map<String, List<ValidateContentDTO>>> validateMap = RegApplyValidatorHelper
            .regApplyValidate(Collections.singletonList(billObj), "operate_event", false, true, false);
        RegPageUtils.validateShowConfirm(this, formOperate, validateMap.get(billObj.getLong("id")), args);
    }

    /**
     * 弹出框确认后，通过 invokeOperation 重新执行原操作
     * @param messageBoxClosedEvent 事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        // For the three save-type operations, a Yes re-runs the same operation with an option
        // variable named after the operation key set to "true". The callback id is therefore both
        // the operation to replay and the flag name.
        if ((StringUtils.equals("save", callBackId) || StringUtils.equals("submit", callBackId)
            || StringUtils.equals("submiteffect", callBackId))
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(callBackId, "true");
            getView().invokeOperation(callBackId, operateOption);
        }
        // Unsubmit uses the fixed variable "afterconfirm", which beforeDoOperation checks to skip
        // its confirm dialog on the replayed call.
        if (StringUtils.equals("unsubmit", messageBoxClosedEvent.getCallBackId())
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            getView().invokeOperation("unsubmit", operateOption);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // Failed or missing results change nothing. The updateView and sendFormAction at the end
        // run for every successful operation, including keys with no case.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (e.getOperateKey()) {
                case "save":
                    // After save, the header is refreshed, side panels hidden, the form switched
                    // to view and reloaded from the server.
                    showNewHeadAndChangePageName();
                    hidePanel();
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    break;
                case "submit":
                    // Submit only repaints the status label with the submitted code and refreshes
                    // the header; there is no reload.
                    this.setAuditStatusLabelWithColorful(RegBillStatusEnum.ALREADYSUBMIT.getCode());
                    showNewHeadAndChangePageName();
                    break;
                case "submiteffect":
                    // submiteffect marks the bill as approved and shows the quick-application type
                    // before reloading.
                    changeLabel();
                    showNewHeadAndChangePageName();
                    this.getView().invokeOperation("refresh");
                    break;
                case "modify":
                    getView().setVisible(Boolean.TRUE, "panelbarcode");
                    getView().setStatus(OperationStatus.EDIT);
                    // 编辑单据进行单据头变化.
                    this.setHeadPanelOfModify();
                    break;
                case "unsubmit":
                    // Unsubmit returns the status label to temporary storage and reloads the bill
                    // in view mode.
                    this.setAuditStatusLabelWithColorful(RegBillStatusEnum.TEMPSTORAGE.getCode());
                    getView().setStatus(OperationStatus.VIEW);
                    getView().invokeOperation("refresh");
                    break;
                default:
                    break;
            }
            getView().updateView();
            getView().sendFormAction(getView());
        }
    }

    private void setHeadPanelOfModify() {
        // 只在编辑状态下调整单据头
        OperationStatus operateStatus = this.getView().getFormShowParameter().getStatus();
        // The status is read from the form show parameter, and only an EDIT value adjusts the
        // header. billstatus comes from the stored bill: "G" hides the basic info and person card,
        // while any other status hides the header panel instead.
        if (OperationStatus.EDIT.equals(operateStatus)) {
            String billStatus = getBill().getString("billstatus");
            if ("G".equals(billStatus)) {
                //隐藏基本信息和人员名片
                this.getView().setVisible(Boolean.FALSE, "flexpanelap", "flexpanelap15",
                        "personinfocard");
            } else {
                // 编辑状态下隐藏单据头
                this.getView().setVisible(Boolean.FALSE, "headpanel");
            }
        }

    }

    private void hidePanel() {
        this.getView().setVisible(Boolean.FALSE, "rightmainpanel", "barcodeap", "panelbarcode1");
    }

    /**
     * 页面变化，单据通过审批
     */
    private void changeLabel() {
        ((Label)this.getView().getControl("regtype")).setText(RegTypeEnum.APPLY_QUICK.getName());
        this.setAuditStatusLabelWithColorful(RegBillStatusEnum.APPROVEPASSED.getCode());
    }

    /**
     * 显示新的单据头并更新页面标题
     */
    private void showNewHeadAndChangePageName() {
        ((Label)this.getView().getControl("billnolabel")).setText(this.getModel().getDataEntity().getString("billno"));
        this.getView().setVisible(Boolean.TRUE, "headpanel", "bar_modify", "bar_submit");
        this.getView().setVisible(Boolean.FALSE, "barcodeap", "panelbarcode1");
        String formTitle = ResManager.loadKDString("转正申请 - %s", "RegBaseBillPlugin_2", "hr-hdm-formplugin", new Object[] {this.getModel().getDataEntity().getString("person.name")});
        this.getView().setFormTitle(new LocaleString(formTitle));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is used, so a multi-row change is handled as if
        // its first row were the only one.
        ChangeData changeData = e.getChangeSet()[0];
        String name = e.getProperty().getName();
        switch (name) {
            case "ermanfile":
                // A new employee file refills all person data; clearing the file wipes it. In both
                // cases b_ermanfile is then mirrored from ermanfile.
                if (!ObjectUtils.isEmpty(changeData.getNewValue())) {
                    this.serviceForChangePerson();
                } else {
                    executeCleanPersonInfo();
                }
                this.getModel().setValue("b_ermanfile", this.getModel().getValue("ermanfile"));
                break;
            case "regcomment":
                // 申请意见与用工关系状态绑定。
                DynamicObject regComment =
                    this.getModel().getDataEntity().getDynamicObject("regcomment");
                // Three outcomes: AGREE sets laborrelstatus to the first status allowed by the
                // bill's affaction; any other non-DISAGREE comment leaves laborrelstatus as it is;
                // DISAGREE or no comment clears it.
                if (regComment != null && !RegCommentEnum.DISAGREE.getId().equals(regComment.getLong("id"))) {
                    // 申请意见为同意时，用工关系状态默认取变动操作对应的第一个用工关系状态
                    if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id"))) {
                        DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
                        // Without an affaction there is nothing to pick from, and the current
                        // laborrelstatus stays untouched.
                        if (HRObjectUtils.isEmpty(affaction)) {
                            return;
                        }
                        List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
                        if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                            getModel().setValue("laborrelstatus", laborrelStatusList.get(0));
                        }
                    }
                } else {
                    // 不同意或为空时，清除用工关系状态
                    this.getModel().setValue("laborrelstatus", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 转正人员信息 填充
     */
    private void serviceForChangePerson() {
        // Order matters here. showPersonByErManFile writes person and bemployee through
        // initInformation, and showPage afterwards needs bemployee to query the employee's
        // records.
        getView().setVisible(Boolean.FALSE, "personinfocard");
        this.showPersonByErManFile(true);
        // 选择了人员之后，启用申请相关字段
        getView().setEnable(Boolean.TRUE, "regcategory", "regcomment", "comment");
        // 关键事件/面谈记录/考核记录
        showPage();
    }

    /**
     * 通过当前关联的人事档案处理人员信息。
     */
    private void showPersonByErManFile(boolean forceRefresh) {
        // With forceRefresh, the previous person's fields are wiped first so values from two
        // different people are never mixed.
        if (forceRefresh) {
            executeCleanPersonInfo();
        }
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        Map<String, Object> personReturnMap = personAboutService
            .buildPersonChangeParams(this.getModel().getDataEntity().getDynamicObject("ermanfile"));
        // When the licence check on the person id fails, the employee file is removed from the
        // bill and nothing else is filled.
        if (!RegPageUtils.haveLicence((Long)personReturnMap.get("person_id"), getView())) {
            this.getModel().setValue("ermanfile", null);
        } else {
            String formId = this.getView().getFormShowParameter().getFormId();
            // The self-help form stops after the licence check and fills no fields, card or
            // header.
            if ("hdm_regselfhelpbill".equals(formId)) {
                return;
            }
            Map<String, Object> regReturnMap = personAboutService
                .buildRegInfo(this.getModel().getDataEntity().getDynamicObject("ermanfile"));
            initInformation(personReturnMap);
            initRegInformation(regReturnMap);
            // 将名片与人匹配。
            initPersonCard(personReturnMap, forceRefresh);
            // 将 组织 单据编号 与名字对应起来
            this.executeBillHead();
        }
    }

    /**
     * 初始化转正信息（依据人员信息）
     * 进入到界面默认取人员一一对应的信息
     */
    private void initRegInformation(Map<String, Object> regReturnMap) {
        // An empty map leaves the existing dates and probation values unchanged.
        if (ObjectUtils.isEmpty(regReturnMap)) {
            return;
        }
        this.getModel().setValue("entrydate", regReturnMap.get("startdate"));
        this.getModel().setValue("probation", regReturnMap.get("probation"));
        this.getModel().setValue("probationunit", regReturnMap.get("probationunit"));
        // 实际转正日期默认为试用期到期日
        this.getModel().setValue("preactualdate", regReturnMap.get("preregulardate"));
        // 试用期单位
        buildProbationText();
    }

    private void executeCleanPersonInfo() {
        // 清除数据
        getView().setVisible(Boolean.FALSE, "personinfocard");
        // Each listed field is set to null, and the application fields are then disabled again
        // until a new employee file is picked.
        Arrays
            .asList("person", "bemployee", "bhrbu", "baffiliateadminorg",
                "bempgroup", "bposition", "standardpost", "entrydate", "probation", "probationunit", "regcomment",
                "regcategory", "preactualdate")
            .forEach(temp -> this.getModel().setValue(temp, null));

        // 禁用申请相关字段
        getView().setEnable(Boolean.FALSE, "regcomment", "regcategory", "comment");
    }

    private void initInformation(Map<String, Object> personReturnMap) {
        // 初始化 组织，管理组织，人员组，管理范围
        this.getModel().setValue("bhrbu", personReturnMap.get("org_id"));
        this.getModel().setValue("baffiliateadminorg", personReturnMap.get("affiliateadminorg_id"));
        this.getModel().setValue("bempgroup", personReturnMap.get("empgroup_id"));
        this.getModel().setValue("badminorg", personReturnMap.get("adminorg_id"));
        this.getModel().setValue("person", personReturnMap.get("person_id"));
        this.getModel().setValue("bemployee", personReturnMap.get("employee_id"));
        this.getModel().setValue("cmpemp", personReturnMap.get("managingscope_id"));
    }

    private void initPersonCard(Map<String, Object> personReturnMap) {
        initPersonCard(personReturnMap, false);
    }

    private void initPersonCard(Map<String, Object> personReturnMap, boolean forceRefresh) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // For name, number, dependency type and labour relation type: when not forcing, a value
        // already on the bill is shown as is; otherwise the map's value is shown and written back.
        // For example, a saved bill reopened shows its stored name even if the map's name differs.
        if (!forceRefresh &&  StringUtils.isNotEmpty(dataEntity.getString("name"))) {
            RegPageUtils.setBaseModel(this, dataEntity.getString("name"), "name", "name1");
        } else {
            // 人员名片
            // 姓名
            RegPageUtils.setBaseModel(this, personReturnMap.get("name"), "name", "name1");
            this.getModel().setValue("name", personReturnMap.get("name"));
        }
        if (!forceRefresh && StringUtils.isNotEmpty(dataEntity.getString("number"))) {
            RegPageUtils.setBaseModel(this, dataEntity.getString("number"), "number", "number1");
        } else {
            // 工号
            RegPageUtils.setBaseModel(this, personReturnMap.get("number"), "number", "number1");
            this.getModel().setValue("number", personReturnMap.get("number"));
        }
        if (!forceRefresh && !ObjectUtils.isEmpty(dataEntity.getDynamicObject("bdependencytype"))) {
            RegPageUtils.setBaseLabel(this, dataEntity.getDynamicObject("bdependencytype").getString("name"),
                "locationtypelabel", "locationtypelabel1");
        } else {
            // 属地
            RegPageUtils.setBaseLabel(this, personReturnMap.get("dependencytype"), "locationtypelabel",
                "locationtypelabel1");
            this.getModel().setValue("bdependencytype", personReturnMap.get("dependencytype_id"));
        }
        // 用工关系类型
        if (!forceRefresh &&  !ObjectUtils.isEmpty(dataEntity.getDynamicObject("laborreltype"))) {
            RegPageUtils.setBaseLabel(this, dataEntity.getDynamicObject("laborreltype").getString("name"),
                "laborreltypelabel", "laborreltypelabel1");
        } else {
            RegPageUtils.setBaseLabel(this, personReturnMap.get("laborreltype"), "laborreltypelabel",
                    "laborreltypelabel1");
            this.getModel().setValue("laborreltype", personReturnMap.get("laborreltype_id"));
        }
        // 用工关系状态
        RegPageUtils.setBaseLabel(this, personReturnMap.get("laborrelstatus"), "laborrelstatuslabel",
            "laborrelstatuslabel1");
        // 性别
        RegPageUtils.setIconLabel(this, personReturnMap.get("gender"), "genderlabel", "vgender");
        RegPageUtils.setIconLabel(this, personReturnMap.get("gender"), "genderlabel1", "vgender1");
        // 公司
        RegPageUtils.setIconLabel(this, personReturnMap.get("company"), "companylabel", "vpcompany");
        RegPageUtils.setIconLabel(this, personReturnMap.get("company"), "companylabel1", "vpcompany1");
        // 行政组织
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"), "orglabel", "vporg");
        RegPageUtils.setIconLabel(this, personReturnMap.get("adminorg"), "orglabel1", "vporg1");
        // 岗位类型
        String posType = (String)personReturnMap.get("apositiontype");
        // The position type decides which of the position, standard-position and job rows are
        // visible.
        showPosTypeLabel(posType);
        // Forcing takes position, standard position and job from the map and writes their ids to
        // the bill. Otherwise the names shown come from the bill's stored objects.
        if (forceRefresh) {
            // 获取各个对应类的值
            Object position = personReturnMap.get("position");
            Object stdposition = personReturnMap.get("stdposition");
            Object job = personReturnMap.get("job");

            // 根据 查询结果动态改变显示字段信息
            // 岗位
            RegPageUtils.setIconLabel(this, position, "postlabel", "vppost");
            RegPageUtils.setIconLabel(this, position, "postlabel1", "vppost1");
            this.getModel().setValue("bposition", personReturnMap.get("position_id"));
            // 标准性岗位
            RegPageUtils.setIconLabel(this, stdposition, "stdpostlabel", "vpstdpost");
            RegPageUtils.setIconLabel(this, stdposition, "stdpostlabel1", "vpstdpost1");
            this.getModel().setValue("standardpost", personReturnMap.get("stdposition_id"));
            // 职务
            RegPageUtils.setIconLabel(this, job, "joblabel", "vpjob");
            RegPageUtils.setIconLabel(this, job, "joblabel1", "vpjob1");
            this.getModel().setValue("bjob", personReturnMap.get("job_id"));
            // With forcing, the job rows are visible exactly when the map has a job value.
            getView().setVisible(!HRObjectUtils.isEmpty(job), "flexjob", "flexjob1");
        } else {
            DynamicObject pos = dataEntity.getDynamicObject("bposition");
            DynamicObject stdPos = dataEntity.getDynamicObject("standardpost");
            DynamicObject job = dataEntity.getDynamicObject("bjob");
            if (!ObjectUtils.isEmpty(pos)) {
                // 岗位
                RegPageUtils.setIconLabel(this, pos.getString("name"), "postlabel", "vppost");
                RegPageUtils.setIconLabel(this, pos.getString("name"), "postlabel1", "vppost1");
            }
            if (!ObjectUtils.isEmpty(stdPos)) {
                // 标准性岗位
                RegPageUtils.setIconLabel(this, stdPos.getString("name"), "stdpostlabel", "vpstdpost");
                RegPageUtils.setIconLabel(this, stdPos.getString("name"), "stdpostlabel1", "vpstdpost1");
            }
            if (!ObjectUtils.isEmpty(job)) {
                // 职务
                RegPageUtils.setIconLabel(this, job.getString("name"), "joblabel", "vpjob");
                RegPageUtils.setIconLabel(this, job.getString("name"), "joblabel1", "vpjob1");
            } else {
                getView().setVisible(Boolean.FALSE, "flexjob","flexjob1");
            }
        }
        // 上级与负责人
        // 无直属上级 和 负责人信息 则将整个面板隐藏。
        Object superiorInfo = personReturnMap.get("superiorinfo");
        Object chargeInfo = personReturnMap.get("chargeinfo");
        // Only when both leader lists are missing is the whole superior-and-charge panel hidden;
        // either kind alone is handled below.
        if (ObjectUtils.isEmpty(superiorInfo) && ObjectUtils.isEmpty(chargeInfo)) {
            getView().setVisible(Boolean.FALSE, "superiorandcharge", "superiorandcharge1");
        }
        // 无直属上级则隐藏
        if (ObjectUtils.isEmpty(superiorInfo)) {
            // 直接上级
            getView().setVisible(Boolean.FALSE, "superiorpanel", "superiorpanel1");
        } else {
            // 将 上级的结果集取出放层实体中
            List<Map<String, Object>> superiorinfoList = (List<Map<String, Object>>)personReturnMap.get("superiorinfo");
            if (CollectionUtils.isEmpty(superiorinfoList)) {
                // 直接上级
                getView().setVisible(Boolean.FALSE, "flexsup");
            } else {
                //直接上级
                this.getModel().deleteEntryData("superiorentry");
                this.getModel().deleteEntryData("superiorentry1");
                this.getModel().batchCreateNewEntryRow("superiorentry", 1);
                this.getModel().batchCreateNewEntryRow("superiorentry1", 1);
                // The loop runs once, so only the first superior is rendered. The full list is
                // still cached as JSON so setChargeAndSup can rebuild the row on rebinding.
                for (int i = 0; i < 1; i++) {
                    setLeaderInfo(this.getView(), superiorinfoList.get(i), "superiorimage");
                    setLeaderInfo(this.getView(), superiorinfoList.get(i), "superiorimage1");
                    getPageCache().put("superior", JSONObject.toJSONString(superiorinfoList));
                }
            }
            getView().setVisible(Boolean.TRUE, "superiorandcharge", "superiorandcharge1", "superiorpanel",
                "superiorpanel1");
        }
        // 将 负责人的结果集取出放层实体中
        if (ObjectUtils.isEmpty(chargeInfo)) {
            // 负责人
            getView().setVisible(Boolean.FALSE, "chargepanel", "chargepanel1");
        } else {
            List<Map<String, Object>> chargeinfoList = (List<Map<String, Object>>)personReturnMap.get("chargeinfo");
            if (CollectionUtils.isEmpty(chargeinfoList)) {
                // 负责人
                getView().setVisible(Boolean.FALSE, "flexcharge");
            } else {
                // 负责人
                this.getModel().deleteEntryData("chargeentry");
                this.getModel().deleteEntryData("chargeentry1");
                // 负责人 与 直接上级默认一行
                this.getModel().batchCreateNewEntryRow("chargeentry", 1);
                this.getModel().batchCreateNewEntryRow("chargeentry1", 1);
                // Same single-row pattern as for superiors: only the first charge person is
                // displayed, and the whole list is logged and cached under "charge".
                for (int i = 0; i < 1; i++) {
                    setLeaderInfo(this.getView(), chargeinfoList.get(i), "chargeimage");
                    setLeaderInfo(this.getView(), chargeinfoList.get(i), "chargeimage1");
                    LOGGER.info("RegBaseBillBlugin====chargge==={}", JSONObject.toJSONString(chargeinfoList));
                    getPageCache().put("charge", JSONObject.toJSONString(chargeinfoList));
                }
            }
            getView().setVisible(Boolean.TRUE, "superiorandcharge", "superiorandcharge1",
                "chargepanel", "chargepanel1");
        }
        // 照片
        RegPageUtils.setAvatar(this, personReturnMap.get("headsculpture"), "avatar", "avatar1");

        RegPageUtils.setIconLabel(this, personReturnMap.get("org"), "bhrbuvalue", "bhrbukey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("org"), "bhrbuvalue1", "bhrbukey1");

        RegPageUtils.setIconLabel(this, personReturnMap.get("affiliateadminorg"), "baffiliateadminorgvalue", "baffiliateadminorgkey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("affiliateadminorg"), "baffiliateadminorgvalue1", "baffiliateadminorgkey1");

        RegPageUtils.setIconLabel(this, personReturnMap.get("empgroup"), "bempgroupvalue", "bempgroupkey");
        RegPageUtils.setIconLabel(this, personReturnMap.get("empgroup"), "bempgroupvalue1", "bempgroupkey1");
        // 显示人员名片
        getView().setVisible(Boolean.TRUE, "personinfocard");
    }

    /**
     * 根据单据中的下拉类型显示文本。
     * @param posType 下拉选择值
     */
    private void showPosTypeLabel(String posType) {
        // 标准岗位
        if (PosTypeEnum.STD_POS.getCode().equals(posType)) {
            getView().setVisible(Boolean.TRUE, "flexstdpos", "flexstdpos1", "flexjob", "flexjob1");
            getView().setVisible(Boolean.FALSE, "flexpos", "flexpos1");
            // 岗位
        } else if (PosTypeEnum.POS.getCode().equals(posType)) {
            getView().setVisible(Boolean.TRUE, "flexpos", "flexpos1", "flexjob", "flexjob1");
            getView().setVisible(Boolean.FALSE, "flexstdpos", "flexstdpos1");
            // 职务
        } else if (PosTypeEnum.JOB.getCode().equals(posType)) {
            getView().setVisible(Boolean.TRUE, "flexjob", "flexjob1");
            getView().setVisible(Boolean.FALSE, "flexstdpos", "flexstdpos1", "flexpos", "flexpos1");
        } else {
            // 未知的岗位类型
            getView().setVisible(Boolean.FALSE, "flexstdpos", "flexstdpos1", "flexpos", "flexpos1", "flexjob", "flexjob1");
            LOGGER.error("unexpect value of posType ... ");
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "regcategory":
                // With no application comment chosen, the category list opens without a filter;
                // otherwise categories are limited to those whose group is the chosen comment.
                if (ObjectUtils.isEmpty((DynamicObject)this.getModel().getValue("regcomment"))) {
                    return;
                }
                // 申请意见
                Object regComment = ((DynamicObject)this.getModel().getValue("regcomment")).getPkValue();
                // 按申请意见过滤转正类别
                QFilter qFilter = new QFilter("group", "=", regComment);
                ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "ermanfile":
                // An org is required before employee files can be listed; without one the picker
                // is cancelled with an error.
                if (this.getModel().getValue("org") == null) {
                    getView().showErrorNotification(ResManager.loadKDString("请先录入人事管理组织，再添加人员", "ParttimeApplyBillEdit_30", "hr-hdm-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // 用工关系状态分类
                QFilter filter = new QFilter("empentrel.laborrelstatus.labrelstatuscls", "=", 1010L);
                // 人员所在的组织
                QFilter orgFilter = new QFilter("org", "=", ((DynamicObject)this.getModel().getValue("org")).getPkValue());
                ListShowParameter showParameterErManFileList = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                showParameterErManFileList.getListFilterParameter().setFilter(filter.and(orgFilter));
                break;
            case "laborrelstatus":
                DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
                // Without an affaction the picker opens without extra filtering.
                if(affaction == null) return;
                List<Long> laborrelstatusList = PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction);
                // When the affaction yields status ids, they are added as an extra id-in filter.
                // An empty or null list leaves the picker unrestricted.
                if (laborrelstatusList != null && laborrelstatusList.size() > 0){
                    beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", laborrelstatusList));
                }
                break;
            default:
                break;
        }
    }

    private void setAuditStatusLabelWithColorful(String labelValue) {
        // The raw status code may be converted by the service using the bill's postponeaskresult
        // before drawing, so the label can differ from billstatus. The label metadata is rebuilt
        // and swapped into the view under the same key.
        labelValue = IRegProbationService.getInstance().covertRegBillStatusByPostponeAskResult(labelValue, this.getModel().getValue("postponeaskresult"));
        LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful("lbregstatus", labelValue);
        getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        getView().setVisible(Boolean.TRUE, "lbregstatus");
    }

    private void loadEmptutorInfo(Long employeeId) {
        // Asks the HRPI employee service for the employee's hrpi_emptutor attachment rows. Only
        // the first row is used, and a tutor_id of 0 counts as having no tutor, which hides the
        // tutor panel.
        List<Map<String, Object>> tutorList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "listEmployeeAttachs", new Object[] {employeeId, "hrpi_emptutor"});
        // 处理单据上的导师信息
        if (!CollectionUtils.isEmpty(tutorList) && (Long)tutorList.get(0).get("tutor_id") != 0) {
            // The whole tutor list is kept in the page cache under "tutor" as JSON.
            getPageCache().put("tutor", JSONObject.toJSONString(tutorList));

            Map<String, Object> tutor = tutorList.get(0);

            // 填充信息
            this.getModel().setValue("tutor", tutor.get("tutor"));
            // 查询导师任职经历信息
            Long tutorId = (Long)tutor.get("tutor_id");
            // The tutor's primary employee file supplies company, admin org and position names.
            // When none is found, only the tutor field itself is filled.
            DynamicObject ermanfile = (DynamicObject)HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
                "getPrimaryErmanfFile", new Object[] {tutorId});
            //未查到导师任职经历时，不填充导师企业信息
            if(!Objects.isNull(ermanfile)) {
                DynamicObject empposorgrel = (DynamicObject) ermanfile.get("empposrel");
                this.getModel().setValue("tutorenterprise", empposorgrel.getString("company.name"));
                this.getModel().setValue("tutoradminorg", empposorgrel.getString("adminorg.name"));
                String position = empposorgrel.getString("position.name");
                String stdposition = empposorgrel.getString("stdposition.name");
                // The standard position name is preferred, and the position name is used only when
                // it is empty.
                this.getModel().setValue("tutorposition",
                        org.apache.commons.lang.StringUtils.isNotEmpty(stdposition) ? stdposition : position);
            }
        } else {
            // 没有导师信息，隐藏导师信息
            getView().setVisible(Boolean.FALSE, "paneltutor");
        }
    }

    /** 确认弹框结果 */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Handles only the terminate confirm dialog. Empty return data, for example a dialog
        // closed without a choice, does nothing.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), DONOTHING_TERMINATE)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            Map<String, String> returnMap = (Map<String, String>)returnData;
            // 点击确认后处理结果.
            if ("btnok".equals(returnMap.get("source"))) {
                // 刷新单据信息.
                getView().invokeOperation("refresh");
                // 跳出提示tip.
                if ("success".equals(returnMap.get("result"))) {
                    getView().showSuccessNotification(
                        ResManager.loadKDString("终止转正流程成功。", "RegularApplySourceList_13",
                            "hr-hdm-formplugin"));
                } else {
                    getView().showErrorNotification(
                        ResManager.loadKDString("终止转正流程失败。", "RegTermPlugin_2", "hr-hdm-formplugin"));
                }
            }
        }
    }

    /**
     * The avatar URL is changed only when the leader has a head image that is not the default
     * 82x82 person picture; otherwise the control keeps its current image. The stored path is
     * expanded to a full URL first.
     */
    private static void setLeaderInfo(IFormView view, Map<String, Object> leaderInfo, String chargeimage) {
        Image chargeImage = (Image)view.getControl(chargeimage);
        String personHeadImage = (String)leaderInfo.get("headsculpture");
        if (!HRStringUtils.isEmpty(personHeadImage)
            && !personHeadImage.contains("/images/pc/emotion/default_person_82_82.png")) {
            chargeImage.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // Tip content for the leader avatars is produced entirely by the helper from the event and
        // this view.
        RegPeronalBillHelper.getInstance().beforeShowTips(evt, getView());
    }

    @Override
    public void afterShowTips(final AfterShowTipsEvent afterShowTipsEvent) {}

    /**
     * Looks up "<key>image" and "<key>image1"; for example, "charge" gives chargeimage and
     * chargeimage1. Controls missing from the layout are skipped.
     */
    private void addTipsListener(String key) {
        IFormView formView = getView();
        Image image = ((Image)formView.getControl(String.format("%simage", key)));
        if (image != null) {
            image.addTipsListener(this);
        }
        Image image1 = ((Image)formView.getControl(String.format("%simage1", key)));
        if (image1 != null) {
            image1.addTipsListener(this);
        }
    }
}
