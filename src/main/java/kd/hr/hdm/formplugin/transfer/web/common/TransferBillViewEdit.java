/*
 * Drives the transfer bill's view and edit page by showing, hiding, locking and filling fields
 * from the bill's own values. After load, persongroupfield is derived from superiorchannel, and
 * b_ermanfile is filled from ermanfile when empty. Before binding, the plugin sets bill view
 * status and right-panel visibility, fills labels and job-class texts in view status, and then
 * toggles position, standard-position and job fields by the after and before post patterns. New
 * bills start with a fixed set of locked fields and default patterns. After binding, applications
 * started by the employee also list attachments stored under the employee self-service bill.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;
import kd.hr.hdm.common.transfer.constants.TransferCharacterConstrats;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * 异动单查看-编辑
 */
public class TransferBillViewEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject eventObject) {
        // The base registration runs first; some layouts using this plugin have no personfield
        // control, and then no F7 listener is added.
        super.registerListener(eventObject);
        BasedataEdit personFile = this.getView().getControl("personfield");
        if (personFile == null) {
            return;
        }
        personFile.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("personfield".equals(fieldKey)) {
            // Only the person field's selection list gets showeffect set to "0"; pickers for every
            // other field open unchanged.
            evt.getFormShowParameter().setCustomParam("showeffect", "0");
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        IDataModel dataModel = this.getModel();
        IFormView formView = this.getView();
        DynamicObject dataEntity = dataModel.getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // The bill view switches to read-only bill status only when both hold: billstatus is "G"
        // and the page was opened in VIEW status.
        if (HRStringUtils.equals(billStatus, "G") && OperationStatus.VIEW.equals(status)) {
            ((IBillView)formView).setBillStatus(BillOperationStatus.VIEW);
        }
        // The right panel can be shown only on a non-audit page of a bill that has a workflow, and
        // then transferstatus decides. In every other case it is hidden.
        if (!TransferCommonUtil.isAuditView(formView) && dataEntity.getBoolean("isexistsworkflow")) {
            setAuditPanelVisible(dataModel, formView);
        } else {
            formView.setVisible(Boolean.FALSE, new String[]{"rightmainpanel"});
        }
        String postPattern = dataEntity.getString("postpattern");
        // VIEW status fills the display labels. EDIT status enables ajob unless the post pattern
        // is the job code, and then lets the transfer service adjust the remaining after-transfer
        // job fields.
        if (TransferJudgementUtil.VIEW.test(status)) {
            setViewData();
        } else if (TransferJudgementUtil.EDIT.test(status)) {
            this.getView().setEnable(Boolean.valueOf(!HRStringUtils.equals(postPattern, PosTypeEnum.JOB.getCode())), new String[]{"ajob"});
            ITransferBillService.getInstance().setAJobInfoEnable(formView);
        }
        // Hidden in every status, unlike the other panels, which depend on the bill's values.
        this.getView().setVisible(Boolean.FALSE, new String[]{"personalinfoprepanel"});
        // These run after the status branches, so for the three known post patterns the enable
        // state set here for ajob replaces the one set in the EDIT branch.
        this.setPostPatternView();
        this.setPersonPatternView();
        this.setBPostPatternView();
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after the base binding so that extra attachments are appended to the panel data
        // already bound, not replaced by it.
        initAttachment(this.getModel().getDataEntity());
    }

    @Override
    public void afterLoadData(EventObject event) {
        // Writes persongroupfield, the value that setPersonPatternView later reads to lock or
        // unlock arealitysuperior.
        this.setPersonPattern();
        IDataModel model = this.getModel();
        // Copies only into an empty field, so a before-transfer file already stored on the bill is
        // kept.
        if (model.getValue("b_ermanfile") == null) {
            model.setValue("b_ermanfile", model.getValue("ermanfile"));
        }

    }

    /**
     * @Description: 岗位模式显示
     * @return void
     */
    private void setPostPatternView() {
        // For POS, aposition is shown and astposition is hidden. For STD_POS this is reversed and
        // persongrouppanelap is also locked. Both patterns show ajob only when it holds a value
        // and keep it read-only. For JOB, both position fields are hidden and ajob is editable.
        // Any other pattern leaves the layout as it is.
        String postPattern = this.getModel().getDataEntity().getString("postpattern");
        DynamicObject job = this.getModel().getDataEntity().getDynamicObject("ajob");
        IFormView formView = this.getView();
        if (HRStringUtils.equals(postPattern, PosTypeEnum.POS.getCode())) {
            formView.setVisible(Boolean.FALSE, new String[]{"astposition"});
            formView.setVisible(Boolean.TRUE, new String[]{"aposition"});
            formView.setVisible(!HRObjectUtils.isEmpty(job), new String[]{"ajob"});
            formView.setEnable(Boolean.FALSE, new String[]{"ajob"});
            formView.setEnable(Boolean.TRUE, new String[]{"persongrouppanelap"});
        } else if (HRStringUtils.equals(postPattern, PosTypeEnum.STD_POS.getCode())) {
            formView.setVisible(Boolean.TRUE, new String[]{"astposition"});
            formView.setVisible(Boolean.FALSE, new String[]{"aposition"});
            formView.setVisible(!HRObjectUtils.isEmpty(job), new String[]{"ajob"});
            formView.setEnable(Boolean.FALSE, new String[]{"ajob"});
            formView.setEnable(Boolean.FALSE, new String[]{"persongrouppanelap"});
        } else if (HRStringUtils.equals(postPattern, PosTypeEnum.JOB.getCode())) {
            formView.setVisible(Boolean.FALSE, new String[]{"astposition"});
            formView.setVisible(Boolean.FALSE, new String[]{"aposition"});
            formView.setVisible(Boolean.TRUE, new String[]{"ajob"});
            formView.setEnable(Boolean.TRUE, new String[]{"ajob"});
        }

    }

    private void setBPostPatternView() {
        // A null bpostpattern returns early. Otherwise "1" shows only bposition, "0" shows only
        // bstposition and "2" shows only bjob. Any other value changes nothing.
        if (getModel().getValue("bpostpattern") == null) {
            return;
        }
        if ("1".equals(getModel().getValue("bpostpattern"))) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bstposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bjob"});
        } else if ("0".equals(getModel().getValue("bpostpattern"))) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bstposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bjob"});
        } else if ("2".equals(getModel().getValue("bpostpattern"))){
            this.getView().setVisible(Boolean.TRUE, new String[]{"bjob"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bstposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bposition"});
        }
    }

    /**
     * @Description: 人员业务组织设置值
     */
    private void setPersonPattern() {
        // superiorchannel "0" gives persongroupfield "0"; any other value gives "1".
        if (HRStringUtils.equals("0", (String) this.getModel().getValue("superiorchannel"))) {
            this.getModel().setValue("persongroupfield", "0");
        } else {
            this.getModel().setValue("persongroupfield", "1");
        }

    }

    /**
     * @Description: 人员业务组织显示
     * @return void
     */
    private void setPersonPatternView() {
        // With persongroupfield "0", arealitysuperior is locked; with any other value it is
        // editable.
        if ("0".equals((String) this.getModel().getValue("persongroupfield"))) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"arealitysuperior"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"arealitysuperior"});
        }

    }

    /**
     * @Description: 查看页面设置单据头、异动信息
     * @return void
     */
    private void setViewData() {
        // Called only in view status, so the labels and job-class texts are never refreshed while
        // editing.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        this.setBillHead(model, view);
        this.setTransferInfo(model, view);
        // 任职资格类名称
        this.setJobAllClass(model, view);
    }

    /**
     * @Description: 设置任职资格类名称
     * @param model
     * @param view
     * @return void
     */
    private void setJobAllClass(IDataModel model, IFormView view) {
        // Emptiness is checked before any write, so only texts that are still empty get filled and
        // stored texts are never overwritten.
        boolean ajobclasstextIsNull = TransferJudgementUtil.ormLocalValueIsNull("ajobclasstext")
            .test(model);
        boolean bjobclasstextIsNull = TransferJudgementUtil.ormLocalValueIsNull("bjobclasstext")
            .test(model);
        DynamicObject aevaluaJobDy = (DynamicObject)model.getValue("aevaluationjob");
        DynamicObject bevaluaJobDy = (DynamicObject)model.getValue("bevaluationjob");
        if (aevaluaJobDy == null && bevaluaJobDy == null) {
            return;
        }
        // A missing side keeps id 0 but is still sent in the query. For example, if only
        // aevaluationjob exists with boid 100, the list is [100, 0]; ajobclasstext gets the name
        // under key 100, and bjobclasstext gets the one under 0 or "".
        long ajobId = 0;
        if (aevaluaJobDy != null) {
            ajobId = aevaluaJobDy.getLong("boid");
        }
        long bjobId = 0;
        if (bevaluaJobDy != null) {
            bjobId = bevaluaJobDy.getLong("id");
        }
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance()
            .invokeGetJobClassLongNameByJobAndBsed(Arrays.asList(ajobId, bjobId), new Date());
        if (ajobclasstextIsNull) {
            String ajobAllClass = jobClassInfoMap.getOrDefault(ajobId, "");
            model.setValue("ajobclasstext", ajobAllClass);
        }
        if (bjobclasstextIsNull) {
            String bjobAllClass = jobClassInfoMap.getOrDefault(bjobId, "");
            model.setValue("bjobclasstext", bjobAllClass);
        }
    }

    /**
     * @Description: 审核控制右侧面板
     * @param model
     * @param view
     * @return void
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        // Reached only for a non-audit page of a bill with a workflow.
        String transferStatus = (String)model.getValue("transferstatus");
        // 0已申请，录入阶段不显示右侧面板，其余状态显示
        if ("0".equals(transferStatus)) {
            view.setVisible(Boolean.FALSE, new String[] {"rightmainpanel"});
        } else {
            view.setVisible(Boolean.TRUE, new String[] {"rightmainpanel"});
        }
    }

    /**
     * @Description: 设置单据头
     */
    private void setBillHead(IDataModel model, IFormView view) {
        DynamicObject affaction = (DynamicObject)model.getValue("affaction");
        if (affaction == null) {
            return;
        }
        String labelName;
        Long affactionId = affaction.getLong("id");
        // Affaction ids 1050 and 1060 get fixed captions from TransferCharacterConstrats; any
        // other affaction shows its own name field.
        if (affactionId == 1050L) {
            labelName =TransferCharacterConstrats.getTransfein();
        } else if (affactionId == 1060L) {
            labelName =TransferCharacterConstrats.getTransfercross();
        } else {
            labelName = affaction.getString("name");
        }
        // The cast and setText assume the form has a label with this key.
        Label lbltransfertypeedit = (Label)view.getControl("lbltransfertypeedit");
        lbltransfertypeedit.setText(labelName);
    }

    /**
     * @Description: 异动信息显示
     */
    private void setTransferInfo(IDataModel model, IFormView view) {
        // Each call writes a model field's display text into the named label, with the boolean
        // passed through to the helper. The source labels for company and org read the same
        // before-transfer fields as lblcompany and lbladmingorg.
        TransferCommonUtil.setLblBaseDataText(view, model, "lblappointtype", "postype", Boolean.FALSE);
        TransferCommonUtil.setLblBaseDataText(view, model, "llaborreltype", "laborreltype", Boolean.FALSE);
        TransferCommonUtil.setLblBaseDataText(view, model, "llaborrelstatus", "laborrelstatus", Boolean.FALSE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblcompany", "bcompany", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbladmingorg", "borg", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblcompanysource", "bcompany", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbladminorgsource", "borg", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblpositionsource", "bposition", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbllocaltionsource", "bbaselocation", Boolean.TRUE);

        TransferCommonUtil.setLblBaseDataText(view, model, "lblspositionsource", "bstposition", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblbjobsource", "bjob", Boolean.TRUE);

        TransferCommonUtil.setLblBaseDataText(view, model, "lbladminorgsource1", "bmanagescope", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblpositiontarget1", "amanagescope", Boolean.TRUE);

        // Leader and superior fields hold several values, so the multi-value variant fills these
        // four labels.
        TransferCommonUtil.setLblMultiBaseDataText(view, model, "lblleaderbefore", "borgleader", Boolean.TRUE);
        TransferCommonUtil.setLblMultiBaseDataText(view, model, "lblleaderbefore11", "bsuperior", Boolean.TRUE);

        TransferCommonUtil.setLblMultiBaseDataText(view, model, "lblleaderafter", "arealityorgleader", Boolean.TRUE);
        TransferCommonUtil.setLblMultiBaseDataText(view, model, "lblhrbuafter2", "arealitysuperior", Boolean.TRUE);

    }

    @Override
    public void afterCreateNewData(EventObject arg) {
        // 默认禁用控件
            this.getView().setEnable(Boolean.FALSE,
                    new String[] {"aposition", "aorg", "astposition", "abaselocation", "persongrouppanelap",
                            "arealitysuperior", "amanagescope", "postpattern", "workingplan", "ajob", "aevaluationjob",
                            "ajobgradescm", "ajobgrade", "ajoblevelscm", "ajoblevel", "ajobscm", "ajobfamily",
                            "ajobclass", "ajobseq", "ajobclasstext", "bjobclasstext"});

        // 默认岗位模式-岗位
        this.getModel().setValue("postpattern", "1");
        // Together with postpattern "1", this sets defaults that the later pattern views use to
        // lay out the new bill.
        this.getModel().setValue("superiorchannel", "0");
        // Only the employee self-service form reopens aposition, aorg and abaselocation; every
        // other form keeps all listed fields locked.
        if ("hdm_mytransferbill".equals(this.getView().getFormShowParameter().getFormId())) {
            this.getView().setEnable(Boolean.TRUE, new String[] { "aposition", "aorg", "abaselocation" });
        }
    }

    private void initAttachment(DynamicObject transferBill) {
        // This applies only on the hdm_transferapply page for bills whose originator is the MY
        // originator. Attachments saved under hdm_mytransferbill with the same primary key are
        // appended to the panel's current list, and the panel is rebound with the combined list.
        if ("hdm_transferapply".equals(this.getView().getFormShowParameter().getFormId()) &&
                TransferOriginatorEnum.MY.getOriginator().equals(transferBill.getString("originator"))) {
            AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_mytransferbill",
                    transferBill.getPkValue(), "attachmentpanel");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            attachmentData.addAll(attachments);
            attachmentPanel.bindData(attachmentData);
        }
    }

}
