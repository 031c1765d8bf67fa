/*
 * Builds the read-only mobile view of a regularization application bill by filling its controls
 * from the bound model and from outside HR data. beforeBindData fills the header, the tutor card,
 * the key-event timeline and the bill number. It also starts the tutor and key-event details
 * collapsed. afterBindData then writes derived model values (probation text, postponement fields)
 * and redraws the colored status label in view mode. It also embeds the ask-details and
 * exam-result child pages. The click handler uses four arrow icons to expand and collapse the two
 * hidden sections, which start out hidden from setDefaultControl.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineLabelOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.form.control.TimelineText;
import kd.bos.form.control.Vector;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.business.repository.RegKeyEventRepository;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

/**
 * Mobile bill plugin; the form host calls its overridden lifecycle methods in order:
 * registerListener, beforeBindData, afterBindData, then click on user taps.
 */
public class RegAuditMobPlugin extends AbstractMobBillPlugIn {

    private static final Log LOGGER = LogFactory.getLog(RegAuditMobPlugin.class);

    /**
     * Layout form shown inside the "panelask" container by showAskPage.
     */
    public static final String HDM_ASKDETAILS_LAYOUT_M = "hdm_askdetails_layout_m";
    /**
     * Model field holding the employee whose id is passed to both embedded pages.
     */
    public static final String BEMPLOYEE = "bemployee";
    // 考试成绩移动端布局
    public static final String HDM_EXAMRESULT_LAYOUT_M = "hdm_examresult_layout_m";

    /**
     * Subscribes this plugin to the four arrow icons, so taps on them reach click; the controls
     * are cast to Vector, so each key must exist on the layout as that type.
     */
    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        Vector tutorDown = (Vector) this.getControl("tutordown");
        Vector tutorUp = (Vector) this.getControl("tutorup");
        Vector keyEventDown = (Vector) this.getControl("keyeventdown");
        Vector keyEventUp = (Vector) this.getControl("keyeventup");

        tutorDown.addClickListener(this);
        tutorUp.addClickListener(this);
        keyEventDown.addClickListener(this);
        keyEventUp.addClickListener(this);
    }

    /**
     * Each section has a down icon that expands it and an up icon that collapses it; only one of
     * the pair is visible at a time, so the view swaps the icons along with the section. Keys
     * other than the four arrows are ignored here after the parent handles them.
     */
    @Override
    public void click(EventObject evt) {

        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "tutordown":
                this.getView().setVisible(Boolean.TRUE, new String[] { "emptutorinfo", "tutorup" });
                this.getView().setVisible(Boolean.FALSE, new String[] { "tutordown" });
                break;
            case "tutorup":
                this.getView().setVisible(Boolean.FALSE, new String[] { "emptutorinfo", "tutorup" });
                this.getView().setVisible(Boolean.TRUE, new String[] { "tutordown" });
                break;
            case "keyeventdown":
                this.getView().setVisible(Boolean.TRUE, new String[] { "keyeventspanel", "keyeventup" });
                this.getView().setVisible(Boolean.FALSE, new String[] { "keyeventdown" });
                break;
            case "keyeventup":
                this.getView().setVisible(Boolean.FALSE, new String[] { "keyeventspanel", "keyeventup" });
                this.getView().setVisible(Boolean.TRUE, new String[] { "keyeventdown" });
                break;
            default:
                break;
        }
    }

    /**
     * Fills static controls before binding; setDefaultControl runs last, so the tutor details and
     * key-event panel start collapsed whatever the earlier steps showed.
     */
    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        this.setBillHead();
        this.setTutor();
        this.setKeyEvent();
        this.setDefaultControl();
    }

    /**
     * Runs after binding, so the model values read by the steps below are already loaded.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 试用期显示文本
        this.setProbationExt();

        this.setAuditStatusLabelWithColorful();

        this.setPostponeInfo();

        // 构造询问明细页
        this.showAskPage();
        // 构造考试成绩页
        this.showExamPage();
    }

    /** 构造考试成绩页 **/
    private void showExamPage() {
        // A missing person or employee gives a null id rather than failing; the result is passed
        // to the view only when RegularBaseUtils returns a child view.
        DynamicObject personOjb = (DynamicObject) this.getView().getModel().getValue("person");
        Long personId = null == personOjb ? null : personOjb.getLong("id");
        DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue(BEMPLOYEE);
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
        IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelexam",
                HDM_EXAMRESULT_LAYOUT_M, personId, employeeId);
        if (view != null) {
            this.getView().sendFormAction(view);
        }
    }

    /** 构造询问明细页 **/
    private void showAskPage() {

        // Same flow as showExamPage, but for the ask-details layout in the "panelask" panel.
        DynamicObject personOjb = (DynamicObject) this.getView().getModel().getValue("person");
        Long personId = null == personOjb ? null : personOjb.getLong("id");
        DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue(BEMPLOYEE);
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
        IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelask",
            HDM_ASKDETAILS_LAYOUT_M, personId, employeeId);
        if (view != null) {
            this.getView().sendFormAction(view);
        }
    }

    /**
     * Replaces the status control's metadata with a colored label built from billstatus,
     * overriding the plain text set in setBillHead; this happens only when the form is opened in
     * VIEW status, and nothing changes when billstatus is null.
     */
    private void setAuditStatusLabelWithColorful(){

        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        if(billStatus == null){
            return;
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if(HRStringUtils.equals(status.name(),OperationStatus.VIEW.name())){
            LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful("status", billStatus);
            this.getView().updateControlMetadata(statusLabel.getKey(),statusLabel.createControl());
        }

    }


    /**
     * Only bills whose category id matches the postponement category get the two view fields; for
     * other categories they keep their bound values.
     */
    private void setPostponeInfo(){
        IDataModel model=getModel();
        long regCategoryId = model.getDataEntity().getLong("regcategory.id");
        if(RegCategoryEnum.POSTPHONE.getId().equals(regCategoryId)){
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfView(model.getDataEntity());
            model.setValue("postponeprobationview",postponeInfoMap.get("postponeprobationview"));
            model.setValue("probationexview",postponeInfoMap.get("probationexview"));
        }
   }

    /**
     * Joins the raw probation value with the unit name resolved from probationunit; for example,
     * probation 6 with unit name "U" gives "6U".
     */
    private void setProbationExt() {
        Object probation = getModel().getValue("probation");
        String periodUnit = (String) getModel().getValue("probationunit");
        String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
        getModel().setValue("probationtext", probation + periodUnitName);
    }

    /**
     * Returns early when the layout has no default image control; otherwise shows a placeholder
     * picture and the localized no-data caption.
     */
    private void setKeyEventDefaultImage() {

        Image image = (Image) this.getView().getControl("defaultimage");
        if (image == null) {
            return;
        }
        image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
        Label defaultData = (Label) this.getControl("nodata");
        defaultData.setText(ResManager.loadKDString("暂无数据", "RegAuditMobPlugin_0", "hr-hdm-formplugin", new Object[0]));

    }

    /**
     * Employee id comes from the archive path ermanfile.employee.id, unlike setTutor, which reads
     * bemployee.id.
     */
    private void setKeyEvent() {

        long employeeId = this.getModel().getDataEntity().getLong("ermanfile.employee.id");
        QFilter filter =new QFilter("bemployee_id", "=", employeeId);
        // Newest events come first because of the descending occurdate sort, and the timeline
        // keeps that order.
        DynamicObject[] keyEventObjects = RegKeyEventRepository.getInstance().query("name,occurdate,details",
            new QFilter[] { filter }, "occurdate desc");

        // With at least one event, the empty-state panel is hidden and the timeline is drawn; with
        // none or a null result, the timeline is hidden and the placeholder is filled instead.
        if (keyEventObjects != null && keyEventObjects.length >= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "defaultpanel" });
            Timeline timeline = (Timeline) (Object) this.getView().getControl("keyeventline");
            List<TimelineOption> timelineOptionList = new ArrayList<>(keyEventObjects.length);
            for (DynamicObject dynamicObject : keyEventObjects) {
                // Each event becomes one node: the date (yyyy-MM-dd) as the label, the event name
                // as the content title, and its details as the single description line.
                TimelineOption timelineOption = new TimelineOption();
                TimelineLabelOption label = new TimelineLabelOption();
                label.setTitle(new LocaleString(HRDateTimeUtils.format(dynamicObject.getDate("occurdate"), "yyyy-MM-dd")));
                timelineOption.setLabel(label);
                TimelineContentOption content = new TimelineContentOption();
                content.setTitle(new LocaleString(dynamicObject.getString("name")));
                TimelineText timelineText = new TimelineText();
                timelineText.setText(new LocaleString(dynamicObject.getString("details")));
                content.setDescriptions(Collections.singletonList(timelineText));
                timelineOption.setContent(content);
                timelineOptionList.add(timelineOption);
            }
            timeline.setClientTimelineOptions(timelineOptionList);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { "keyeventline" });
            setKeyEventDefaultImage();
        }
    }

    /**
     * Status text is the enum display name for billstatus. The title inserts the person's name
     * into a localized template, so the person field must be set.
     */
    private void setBillHead() {
        // 单据状态
        Label statusLab = (Label) this.getControl("status");
        String auditStatus = (String) this.getModel().getValue("billstatus");
        statusLab.setText(RegBillStatusEnum.getName(auditStatus));
        // 标题
        Label title = (Label) this.getControl("title");
        DynamicObject person = (DynamicObject) this.getModel().getValue("person");
        title.setText(ResManager.loadKDString("%s的转正申请单", "RegAuditMobPlugin_1",
            "hr-hdm-formplugin", new Object[] { person.getString("name") }));
    }

    /**
     * Only the detail parts and up arrows are hidden; the down arrows stay visible so click can
     * expand each section.
     */
    private void setDefaultControl() {

        // 默认隐藏导师信息和关键事件
        this.getView().setVisible(Boolean.FALSE,
                new String[] { "emptutorinfo", "tutorup", "keyeventspanel", "keyeventup" });
        // 申请单号
        Label regBillNo = (Label) this.getControl("regbillno");
        regBillNo.setText(this.getModel().getDataEntity().getString("billno"));
    }

    /**
     * Shows the tutor card for the bill's employee, or hides the whole tutor panel when the
     * employee has no tutor records.
     */
    private void setTutor() {

        long employeeId = this.getModel().getDataEntity().getLong("bemployee.id");
        // 调用导师数据
        List<Map<String, Object>> tutorList =
            (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                "listEmployeeAttachs", new Object[] { employeeId, "hrpi_emptutor" });
        if (tutorList == null || tutorList.size() < 1) {
            this.getView().setVisible(Boolean.FALSE, new String[] { "tutorpanelap" });
            return;
        }
        // 导师人员ID
        Long tutorId = (Long) tutorList.get(0).get("tutor_id");
        // 调用人员数据
        DynamicObject ermanfile =
            (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile",
                new Object[] { tutorId });
        // A tutor id with no archive stops the form with a business exception instead of showing a
        // partial card.
        if (ermanfile == null) {
            throw new KDBizException(" query tutor exception,please contract manager");
        }
        DynamicObject person = (DynamicObject) ermanfile.get("person");
        // 设置头像
        Image image = (Image) this.getView().getControl("vatar");
        // The stored headsculpture path is turned into a full image URL before it is set on the
        // avatar.
        String headSculpture = HRImageUrlUtil.getImageFullUrl(person.getString("headsculpture"));
        image.setUrl(headSculpture);
        // 设置导师姓名
        Label tutorName = (Label) this.getControl("tutorname");
        tutorName.setText(person.getString("name"));
        // 设置工号
        Label tutorNumber = (Label) this.getControl("tutornumber");
        tutorNumber.setText(person.getString("number"));
        DynamicObject empposorgrel = (DynamicObject) ermanfile.get("empposrel");
        // 设置公司
        Label tutorCompany = (Label) this.getControl("tutorcompany");
        tutorCompany.setText(empposorgrel.getString("company.name"));
        // 设置行政组织
        Label tutorAdminOrg = (Label) this.getControl("tutoradminorg");
        tutorAdminOrg.setText(empposorgrel.getString("adminorg.name"));
        // 设置岗位or标准岗位
        Label tutorPosition = (Label) this.getControl("tutorposition");
        String position = empposorgrel.getString("position.name");
        String stdPosition = empposorgrel.getString("stdposition.name");
        // Falls back to the standard position name when no concrete position name is set; for
        // example, a null position with standard position "S" shows "S".
        tutorPosition.setText(position == null ? stdPosition : position);
        Label split = (Label) this.getControl("tutorsplit");
        // Middle-dot separator shown between tutor fields, set only when the card is filled.
        split.setText("·");
    }
}
