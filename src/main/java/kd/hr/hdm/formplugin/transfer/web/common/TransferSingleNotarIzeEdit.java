/*
 * Runs the confirm-arrival dialog for one transfer bill, whose id comes in as the custom parameter
 * "id". Before binding, the dialog loads the bill and copies its actual-arrival values into the
 * model. It also shows, enables and requires fields by the post pattern "0", "1" or "2", and
 * bounds the reality date. When btnok is pressed, beforeClick runs the validator chain and may
 * cancel or ask for confirmation. Then click checks the version, may occupy staff, sends the
 * change notice and hands over to changerTransferInfo, which saves the date, starts the transfer
 * effect and closes the dialog. Each handler re-queries the bill by id instead of keeping it in a
 * field.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferEffectForSecondDevelopService;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmDialogValidatorServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmValidatorServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferEffectForSecondDevelopServiceImpl;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;

/**
* @description: 按人员编辑确认到岗界面
 */
public class TransferSingleNotarIzeEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferSingleNotarIzeEdit.class);
    private static final String FLAG_FAIL = "fail";
    private static final String FLAG_SUCCESS = "success";
    private static final ThreadLocal<Boolean> SINGLE_FLAG = new ThreadLocal<>();

    /**
     * Makes this plugin the click listener of btnok, so that beforeClick and click run for that
     * button.
     */
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        Button buttonap = this.getControl("btnok");
        buttonap.addClickListener(this);
    }


    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        // The caller must put the bill id under "id" as a Long; the cast unboxes it.
        long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject transferbill = this.getData(id);

        // If no bill is found, the model is left unfilled and no date range is set.
        if (Objects.isNull(transferbill)) {
            return;
        }
        this.initConfirmData(transferbill);
        this.setDateRange(transferbill);
    }

    /**
     * Company and org are always required. The post pattern adds one more required field: "0" the
     * standard position, "1" the position, "2" the job. Any other value adds none.
     */
    private void setFieldsMustInput(DynamicObject data, IFormView view) {
        BasedataEdit arealityCompany = view.getControl("arealitycompany");
        BasedataEdit arealityOrg = view.getControl("arealityorg");
        arealityCompany.setMustInput(true);
        arealityOrg.setMustInput(true);
        String postPattern = data.getString("postpattern");
        if ("0".equals(postPattern)) {
            BasedataEdit arealityStPosition = view.getControl("arealitystposition");
            arealityStPosition.setMustInput(true);
        }
        if ("1".equals(postPattern)) {
            BasedataEdit arealityPosition = view.getControl("arealityposition");
            arealityPosition.setMustInput(true);
        }
        if ("2".equals(postPattern)) {
            BasedataEdit aJob = view.getControl("ajob");
            aJob.setMustInput(true);
        }
    }

    /**
     * Validates the bill before the click is handled. Each validator is chained with and(), then
     * run against one DataDiv, so all failures collect in that DataDiv's validator context. The
     * base-data check then runs on the same DataDiv.
     */
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        final String formId = (String) this.getView().getFormShowParameter().getCustomParam("entityNum");
        long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject transferbill = this.getData(id);
        DataDiv dataDiv = new DataDiv(transferbill, new ValidateContext());
        //数据校验
        TransferConfirmValidatorServiceImpl confirmValidatorService =
                (TransferConfirmValidatorServiceImpl) ITransferConfirmValidatorService.getInstance();
        // Cast to the implementation type because the chained validators used below are called on
        // it.
        TransferConfirmDialogValidatorServiceImpl transferValidatorService = (TransferConfirmDialogValidatorServiceImpl) ITransferConfirmDialogValidatorService.getInstance();
        transferValidatorService
                .validateAuth(formId)
                .and(IEffectTransferService.getInstance().validateMustInputFields())
                .and(transferValidatorService.validateBillStatus())
                .and(confirmValidatorService.quitValidate())
                .and(transferValidatorService.perChgCrossValidate(transferbill, getModel()))
                .and(transferValidatorService.validateStaff(transferbill, getModel()))
                .and(transferValidatorService.validateReality(transferbill, getModel()))
                .and(transferValidatorService.validateEmpOrgel(transferbill, getModel()))
                .and(transferValidatorService.validateSavePostpatternEffctDate("3",
                        HdmFormViewUtil.getMenuFlag(getView()),"default", "default"))
                .test(dataDiv);
        //基础数据有效性校验
        ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("确认到岗", "", ""))
                .test(Collections.singletonList(dataDiv));
        // Any collected result cancels the click. If the cross-date check left a
        // "perChgCrossValidate_callBack" message, it is asked as an OK/Cancel question with
        // callback id "callback_crossdate", which confirmCallBack handles. Otherwise every message
        // is joined by map2String and shown as an error.
        if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
            String perChgCrossValidate = (String) dataDiv.getValidatorContext().getValidateResult().get("perChgCrossValidate_callBack");
            if (perChgCrossValidate != null) {
                this.getView().showConfirm(perChgCrossValidate, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_crossdate", this));
                evt.setCancel(true);
                return;
            } else {
                this.getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
                evt.setCancel(true);
                return;
            }
        }
    }

    /**
     * Handles the "callback_crossdate" answer. Cancel clears realitydate, so the user must pick a
     * new date. Yes reloads the bill and applies the entered values through changerTransferInfo
     * directly, without the version check, staff occupation or change notice done in click. Other
     * answers and callback ids do nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            getModel().setValue("realitydate", null);
        } else if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
            DynamicObject data = this.getData(id);
            IDataModel model = getView().getModel();
            this.changerTransferInfo(data, model);
        }

    }

    /**
     * data is the bill freshly read from storage, and transferbill is the dialog's own entity
     * holding the entered values. isUpdate is true only when the formatted stored reality date
     * differs from the entered one.
     */
    public void click(EventObject evt) {
        super.click(evt);
        long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
        IFormView view = this.getView();
        DynamicObject data = this.getData(id);
        IDataModel model = this.getView().getModel();
        DynamicObject transferbill = model.getDataEntity();
        Date beforeDate = data.getDate("realitydate");
        Date afterDate = (Date) this.getModel().getValue("realitydate");
        boolean isUpdate = !TransferCommonUtil.formatDate.apply(beforeDate).equals(TransferCommonUtil.formatDate.apply(afterDate));

        // TX.required gives the transaction this method commits. A KDBizException marks it for
        // rollback and is rethrown, and finally always closes the handle.
        TXHandle txHandle = TX.required();
        try {
            //校验时间戳
            boolean versionValid = ITransferInfoChangeDialogValidatorService.getInstance().checkVersion(data, model);
            // On a version mismatch, the message lists up to three changed fields. The dialog is
            // reloaded from the latest bill before the error goes to the parent, and the method
            // returns without reaching commit.
            if (!versionValid) {
                String errormsg = compareVersionDetail(data);
                this.initConfirmData(data);
                view.getParentView().showErrorNotification(ResManager. loadKDString(errormsg,  "TransferInfoChangeEdit_1",  "hr-hdm-formplugin"));
                view.sendFormAction(this.getView().getParentView());
                return;
            }
            // Staff is occupied only when the reality date actually changed.
            if (isUpdate) {
                TransferStaffService.getInstance().occupyStaff(Collections.singletonList(data), true);
            }
            //保存校验通过之后将现任职时间赋值到data实体上,然后保存
            if (!ObjectUtils.isEmpty(transferbill)) {
                // Copies the entered date onto the stored bill before the person-change notice is
                // sent.
                data.set("realitydate", transferbill.getDate("realitydate"));
            }
            ITransferPersonChangeService.getInstance().excutePersonChangeNotice(transferbill,
                    PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_MODIFY);
            // changerTransferInfo opens its own TX.required block and closes the dialog, so no
            // dialog work follows this call.
            this.changerTransferInfo(data, model);
            txHandle.commit();
        } catch (KDBizException exception) {
            txHandle.setRollback(true);
            throw exception;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Writes the model's reality date onto data, updates the bill, then starts the transfer effect
     * for the bill id inside a transaction. Any exception marks the rollback, is logged with the
     * bill's primary key and is reported to the parent as a failure. It is not rethrown, so
     * callers return normally either way.
     */
    private void changerTransferInfo(DynamicObject data, IDataModel model) {
        Date realityDate = (Date) model.getValue("realitydate");
        IFormView view = this.getView();
        data.set("realitydate", realityDate);
        TXHandle txHandle = TX.required();
        try {
            ITransferBillService.getInstance().update(Collections.singletonList(data));
            //调动影响
            TransferEffectForSecondDevelopServiceImpl effectForSecondDevelopService = (TransferEffectForSecondDevelopServiceImpl) ITransferEffectForSecondDevelopService.getInstance();
            effectForSecondDevelopService.excutePersonChangeEffect(data.getLong("id"),
                    PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT);
            txHandle.commit();
            view.getParentView().showSuccessNotification(ResManager.loadKDString("操作成功，调动结果同步中。",
                    "TransferSingleNotarIzeEdit_1",  "hr-hdm-formplugin"));
        } catch (Exception exception) {
            txHandle.markRollback();
            LOGGER.error("changerTransferInfo error, billId {}:", data.getPkValue(), exception);
            view.getParentView().showErrorNotification(ResManager.loadKDString("确认到岗失败。",
                    "TransferSingleNotarIzeEdit_0",  "hr-hdm-formplugin"));
        } finally {
            txHandle.close();
        }
        // Runs on success and on failure alike: the dialog closes, the parent list refreshes, and
        // the form action is pushed to the parent view.
        view.close();
        view.getParentView().invokeOperation("refresh");
        view.sendFormAction(this.getView().getParentView());
    }

    /**
     * Loads the bill by id with the property list that TransferStaffService supplies, so every
     * field read later must be in that list.
     */
    private DynamicObject getData(long datas) {
        DynamicObject query = ITransferBillService.getInstance().queryOne(TransferStaffService.getInstance().getSelectProperties(), datas);

        return query;
    }

    /**
     * Fills the dialog model from the bill and sets the field states that depend on the post
     * pattern. It ends by setting the required fields.
     */
    private void initConfirmData(DynamicObject transferbill) {
        IFormView view = this.getView();
        IDataModel model = this.getView().getModel();
        DynamicObject arealitycompany = transferbill.getDynamicObject("arealitycompany");
        DynamicObject arealityorg = transferbill.getDynamicObject("arealityorg");
        DynamicObject arealityposition = transferbill.getDynamicObject("arealityposition");
        DynamicObject arealitystposition = transferbill.getDynamicObject("arealitystposition");
        DynamicObject arealitybaselocation = transferbill.getDynamicObject("arealitybaselocation");
        DynamicObject amanagescope = transferbill.getDynamicObject("amanagescope");
        DynamicObject workingplan = transferbill.getDynamicObject("workingplan");
        DynamicObject arealityJob = transferbill.getDynamicObject("arealityjob");
        DynamicObject eavluationJob = transferbill.getDynamicObject("aevaluationjob");
        Date realitydate = transferbill.getDate("realitydate");
        Date modifyTime = transferbill.getDate("modifytime");
        DynamicObjectCollection arealitysuperior = transferbill.getDynamicObjectCollection("arealitysuperior");
        // Superiors and org leaders are multi-value base data rows. Each row's "fbasedataid"
        // object is reduced to its id, and the model receives the ids as an array.
        List<Long> arealitysuperiorIds = (List) arealitysuperior.stream().map((temp) -> {
            return ((DynamicObject) temp.get("fbasedataid")).getLong("id");
        }).collect(Collectors.toList());
        DynamicObjectCollection arealityorgleader = transferbill.getDynamicObjectCollection("arealityorgleader");
        List<Long> orgleaderids = (List) arealityorgleader.stream().map((temp) -> {
            return ((DynamicObject) temp.get("fbasedataid")).getLong("id");
        }).collect(Collectors.toList());
        String postpattern = transferbill.getString("postpattern");


        // Hides ajob when the bill has no job. Pattern "2" below shows and enables it again.
        if (null == arealityJob) {
            view.setVisible(Boolean.FALSE, new String[]{"ajob"});
        }

        // Pattern "0" disables the person-group panel and sets both radio values to "1". Pattern
        // "1" enables it and sets both to "0". Pattern "2" only hides the positions, shows the job
        // and disables the panel. Other values match no case.
        switch (postpattern) {
            case "0":
                view.setVisible(Boolean.TRUE, new String[]{"arealitystposition"});
                view.setVisible(Boolean.FALSE, new String[]{"arealityposition"});
                view.setEnable(Boolean.FALSE, new String[]{"persongrouppanelap"});
                model.setValue("persongroupfield", "1");
                model.setValue("superiorchannel", "1");
                break;
            case "1":
                view.setVisible(Boolean.FALSE, new String[]{"arealitystposition"});
                view.setVisible(Boolean.TRUE, new String[]{"arealityposition"});
                view.setEnable(Boolean.TRUE, new String[]{"persongrouppanelap"});
                model.setValue("persongroupfield", "0");
                model.setValue("superiorchannel", "0");
                break;
            case "2":
                view.setVisible(Boolean.FALSE, new String[]{"arealitystposition"});
                view.setVisible(Boolean.FALSE, new String[]{"arealityposition"});
                view.setVisible(Boolean.TRUE, new String[]{"ajob"});
                view.setEnable(Boolean.TRUE, new String[]{"ajob"});
                view.setEnable(Boolean.FALSE, new String[]{"persongrouppanelap"});
        }

        model.setValue("arealitycompany", arealitycompany);
        model.setValue("arealityorg", arealityorg);
        model.setValue("arealityposition", arealityposition);
        model.setValue("arealitystposition", arealitystposition);
        model.setValue("arealitybaselocation", arealitybaselocation);
        model.setValue("realitydate", realitydate);
        model.setValue("amanagescope", amanagescope);
        model.setValue("arealitysuperior", arealitysuperiorIds.toArray());
        model.setValue("arealityorgleader", orgleaderids.toArray());
        model.setValue("id", transferbill.get("id"));
        model.setValue("workingplan", workingplan);
        model.setValue("ajob", arealityJob);
        model.setValue("modifytime", modifyTime);
        model.setValue("postpattern", postpattern);
        model.setValue("aevaluationjob", eavluationJob);
        // The company is always shown read-only, whatever the post pattern.
        view.setEnable(Boolean.FALSE, new String[]{"arealitycompany"});

        //设置必填
        setFieldsMustInput(transferbill, this.getView());
    }

    /**
     * The reality date can be no later than now. When the bill has an employee org relation
     * ("bdepemp"), that relation's "startdate" becomes the earliest allowed date, if the service
     * returns one.
     */
    private void setDateRange(DynamicObject transferbill) {
        DateTimeEdit planDate = this.getView().getControl("realitydate");
        planDate.setMaxDate(new Date());
        DynamicObject depempDy = transferbill.getDynamicObject("bdepemp");
        if (!ObjectUtils.isEmpty(depempDy)) {
            Map<String, Object> map = ITransferBillService.getInstance().getEmpOrgrel(depempDy.getLong("id"));
            Date tempDate = (Date) map.get("startdate");
            LOGGER.info("Invoke person interface return date : {}", tempDate);
            if (tempDate != null) {
                planDate.setMinDate(tempDate);
            }
        }
    }

    /**
     * Compares the latest stored bill with the dialog model field by field and names the fields
     * that differ. Each id comparison reads both sides, so every compared field must be set on
     * both.
     */
    private String compareVersionDetail(DynamicObject latestTransferBill) {
        IDataModel model = this.getModel();
        StringBuilder errorMsg = new StringBuilder();
        List<String> field = new ArrayList<>();

        Date latestDate = latestTransferBill.getDate("realitydate");
        Date realitydate = (Date) model.getValue("realitydate");
        boolean equals = TransferCommonUtil.formatDate.apply(latestDate).equals(TransferCommonUtil.formatDate.apply(realitydate));
        // Every check keeps the list at three names at most. If five fields differ, only the first
        // three, in check order, are named.
        if (!equals && field.size() < 3) {
            field.add(ResManager. loadKDString( "调动日期",  "", ""));
        }

        String latestPostpattern = latestTransferBill.getString("postpattern");
        String value = (String) model.getValue("postpattern");
        boolean postPatternEquals = latestPostpattern.equals(value);
        if (!postPatternEquals && field.size() < 3) {
            field.add(ResManager. loadKDString("任岗模式",  "", ""));
        }

        DynamicObject latestCompany = latestTransferBill.getDynamicObject("arealitycompany");
        DynamicObject acompany = (DynamicObject) model.getValue("arealitycompany");
        if (!latestCompany.get("id").equals(acompany.get("id"))) {
            if (field.size() < 3) {
                field.add(ResManager. loadKDString("调入公司",  "", ""));
            }
        }

        DynamicObject latestOrg = latestTransferBill.getDynamicObject("arealityorg");
        DynamicObject aorg = (DynamicObject) model.getValue("arealityorg");
        if (!latestOrg.get("id").equals(aorg.get("id"))) {
            if (field.size() < 3) {
                field.add(ResManager. loadKDString("调入部门",  "", ""));
            }
        }

        // The position-type field is compared only when both sides share the same post pattern. An
        // unknown pattern throws.
        if (postPatternEquals) {
            switch (latestPostpattern) {
                case "0":
                    DynamicObject lastestStPosition = latestTransferBill.getDynamicObject("arealitystposition");
                    DynamicObject astpostion = (DynamicObject) model.getValue("arealitystposition");
                    if (!lastestStPosition.get("id").equals(astpostion.get("id"))) {
                        if (field.size() < 3) {
                            field.add(ResManager. loadKDString("调入标准岗位",  "", ""));
                        }
                    }
                    break;
                case "1":
                    DynamicObject latestPostiion = latestTransferBill.getDynamicObject("arealityposition");
                    DynamicObject aposition = (DynamicObject) model.getValue("arealityposition");
                    if (!latestPostiion.get("id").equals(aposition.get("id"))) {
                        if (field.size() < 3) {
                            field.add(ResManager. loadKDString("调入岗位",  "", ""));
                        }
                    }
                    break;
                case "2":
                    DynamicObject latestJob = latestTransferBill.getDynamicObject("arealityjob");
                    DynamicObject ajob = (DynamicObject) model.getValue("ajob");
                    if (!latestJob.get("id").equals(ajob.get("id"))) {
                        if (field.size() < 3) {
                            field.add(ResManager. loadKDString("调入任职职位",  "", ""));
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("no match postpattern");
            }
        }

        DynamicObject latestAmangeScope = latestTransferBill.getDynamicObject("amanagescope");
        DynamicObject amangeScope = (DynamicObject) model.getValue("amanagescope");
        if (!latestAmangeScope.get("id").equals(amangeScope.get("id"))) {
            if (field.size() < 3) {
                field.add(ResManager. loadKDString("所属调入管理范围",  "", ""));
            }
        }

        DynamicObject latestBaseLoacation = latestTransferBill.getDynamicObject("arealitybaselocation");
        DynamicObject abseLocation = (DynamicObject) model.getValue("arealitybaselocation");
        if (!latestBaseLoacation.get("id").equals(abseLocation.get("id"))) {
            if (field.size() < 3) {
                field.add(ResManager. loadKDString("调入常驻工作地",  "", ""));
            }
        }
        // Each name is followed by a comma, then the closing text is appended. For example, a
        // changed date and department give "调动日期,调入部门," plus "已发生变更，请再次确认".
        field.forEach(temp -> {
            errorMsg.append(temp);
            errorMsg.append(",");
        });
        errorMsg.append(ResManager. loadKDString("已发生变更，请再次确认",  "", ""));
        return errorMsg.toString();
    }
}
