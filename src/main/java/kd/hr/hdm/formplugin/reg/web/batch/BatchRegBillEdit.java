/*
 * Form plugin for a batch bill in which each entry row is one employee whose probation outcome is
 * recorded. When opened with a custom "data" array, it builds one row per element, fills it from
 * employee fields and a generated entry number, and lets extensions post-process each row. Edits
 * to regcomment, regcategory and effectdate update each other within the same row. Lookup filters
 * narrow the F7 lists, and save, submit and submit-effect are blocked by status checks and row
 * validation. Successful saves and submits put the form into view status and refresh it.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.impl.proxy.BatchRegConfirmImpl;
import kd.hr.hdm.business.reg.validator.BatchRegValidateHelper;
import kd.hr.hdm.business.repository.RegEntryRepository;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.EntityPropertyUtil;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 批量转正
 *
 */
public class BatchRegBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Used only by generateBillNo to log how long number generation took.
     */
    private static final Log LOGGER = LogFactory.getLog(BatchRegBillEdit.class);

    /**
     * Routes F7 lookups of regcomment, regcategory, affaction and, when present, laborrelstatus to
     * beforeF7Select, which branches on the field name. regcomment has no branch there, so it only
     * gets single selection.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit regComment = this.getView().getControl("regcomment");
        BasedataEdit regCategoryApp = this.getView().getControl("regcategory");
        BasedataEdit affaction = this.getView().getControl("affaction");
        // These three controls are used without a null check, so the form must contain them; only
        // laborrelstatus is optional.
        regComment.addBeforeF7SelectListener(this);
        regCategoryApp.addBeforeF7SelectListener(this);
        affaction.addBeforeF7SelectListener(this);
        BasedataEdit laborRelStatus = this.getView().getControl("laborrelstatus");
        if(laborRelStatus != null){
            //劳动关系状态设置过滤条件
            laborRelStatus.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Rebuilds the derived probationtext on every row, locks effectdate on new bills, then sets
     * the status label, the audit panel and regstatus visibility. Outside view status it locks
     * effectdate on rows whose regcomment id is 1020.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //获取数据模型，视图对象
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //获取当前单据体信息
        DynamicObjectCollection entry = (DynamicObjectCollection) this.getModel().getValue("entryentity");
        //对带出来的试用期赋值
        for(DynamicObject dynamicObject : entry){
            // seq is 1-based and model rows are 0-based, so seq 1 maps to row 0.
            int row = dynamicObject.getInt("seq")-1;
            // probationtext is the probation number followed by the display name of its unit, the
            // same concatenation initEntryData uses.
            model.setValue("probationtext", model.getValue("probation",row)+RegDateUnitEnum.getName((String)model.getValue("probationunit",row)),row);
            // On a new bill every row starts with effectdate read-only; choosing regcomment id
            // 1010 in propertyChanged turns it back on for that row.
            if (TransferJudgementUtil.ADDNEW.test(view.getFormShowParameter().getStatus())) {
                view.setEnable(false, row, "effectdate");
            }
        }

        setAuditStatusLabelWithColorful((String) this.getModel().getValue("billstatus"));
        setAuditPanelVisible(this.getModel(),this.getView());
        if (TransferJudgementUtil.VIEW.test(view.getFormShowParameter().getStatus())) {
            view.setVisible(Boolean.TRUE, "regstatus");
        } else {
            view.setVisible(Boolean.FALSE, "regstatus");
            setRealityRegDateEnable();
        }
    }

    /**
     * Only the first entry of the change set is handled. The fields are linked per row: regcomment
     * drives effectdate, regcategory and laborrelstatus; regcategory fills regcomment and
     * effectdate; effectdate is checked and then picks regcategory.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData changeData = e.getChangeSet()[0];
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Object newValue = changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String fieldName = e.getProperty().getName();
        switch (fieldName) {
            case "regcomment":
                DynamicObject dynamicObject = (DynamicObject)newValue;
                // Clearing regcomment locks and keeps effectdate, clears laborrelstatus, and skips
                // the id branches below.
                if (dynamicObject == null) {
                    view.setEnable(Boolean.FALSE, rowIndex, "effectdate");
                    model.setValue("laborrelstatus", null, rowIndex);
                    return;
                }
                long regCommentId = ((DynamicObject) newValue).getLong("id");
                // For id 1010, effectdate becomes editable. A category from another group is
                // cleared. With no category, the row defaults to preactualdate and the NOMAL
                // category. regcategory holds the value read before any clearing, so a mismatched
                // category that gets cleared here does not also trigger the defaults.
                if(regCommentId == 1010L){
                    view.setEnable(Boolean.TRUE, rowIndex, "effectdate");
                    DynamicObject regcategory = (DynamicObject)this.getModel().getValue("regcategory", rowIndex);
                    if (regcategory != null && dynamicObject.getLong("id") != regcategory.getDynamicObject("group").getLong("id")) {
                        model.setValue("regcategory", null, rowIndex);
                    }
                    if (regcategory == null) {
                        model.setValue("effectdate", model.getValue("preactualdate",rowIndex),rowIndex);
                        model.setValue("regcategory", RegCategoryEnum.NOMAL.getId(),rowIndex);
                    }
                    // laborrelstatus defaults to the first status the helper returns for the row's
                    // affaction. With no affaction the handler stops and laborrelstatus is left as
                    // it was.
                    DynamicObject affaction = (DynamicObject) model.getValue("affaction", rowIndex);
                    if (affaction == null) {
                        return;
                    }
                    List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
                    if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                        this.getModel().setValue("laborrelstatus", laborrelStatusList.get(0), rowIndex);
                    }
                }
                // For id 1020, effectdate and laborrelstatus are cleared and effectdate is locked.
                // Ids other than 1010 and 1020 change nothing.
                if(regCommentId == 1020L){
                    model.setValue("effectdate", null, rowIndex);
                    model.setValue("laborrelstatus", null, rowIndex);
                    view.setEnable(Boolean.FALSE, rowIndex, "effectdate");
                    DynamicObject regcategory =  (DynamicObject)this.getModel().getValue("regcategory");
                    if (regcategory != null && dynamicObject.getLong("id") != regcategory.getDynamicObject("group").getLong("id")) {
                        model.setValue("regcategory", null, rowIndex);
                    }
                }
                break;
            // 转正类型
            case "regcategory":
                // A cleared category changes nothing else. A set category fills regcomment from
                // its group only when regcomment is empty, so an existing choice is never
                // overwritten here.
                DynamicObject regCategory = (DynamicObject)newValue;
                if (newValue == null) {
                    return;
                }
                DynamicObject regComment = regCategory.getDynamicObject("group");
                if (model.getValue("regcomment",rowIndex) == null) {
                    model.setValue("regcomment", regComment, rowIndex);
                }
                // Choosing the NOMAL category resets effectdate to preactualdate for that row.
                if (RegCategoryEnum.NOMAL.getId().equals(regCategory.getPkValue())) {
                    model.setValue("effectdate", model.getValue("preactualdate",rowIndex),rowIndex);
                }
                break;
            // 实际转正日期
            case "effectdate":
                // The category and planned date are read before the null check; clearing
                // effectdate returns without touching other fields.
                DynamicObject regcategoryDy = (DynamicObject) model.getValue("regcategory", rowIndex);
                Date preactualdate = (Date) model.getValue("preactualdate",rowIndex);
                Date actualDate = (Date) newValue;
                if (newValue == null) {
                    return;
                }
                DynamicObject regcommentDy = (DynamicObject) model.getValue("regcomment", rowIndex);
                // 实际转正日期不得早于入职日期，且提前转正类型不得晚于预转正日期。
                if(regcommentDy != null && regcommentDy.getLong("id") == 1010L) {
                    if(actualDate.before((Date) model.getValue("entrydate", rowIndex))) {
                        model.setValue("effectdate", null, rowIndex);
                        view.showErrorNotification(ResManager.loadKDString("实际转正日期不得早于入职日期，请重新选择", "", ""));
                        return;
                    }
                    // 提前转正处理逻辑
                    if(regcategoryDy != null && regcategoryDy.getLong("id") == RegCategoryEnum.INADVANCE.getId() && actualDate.after(preactualdate)) {
                        model.setValue("effectdate", null, rowIndex);
                        view.showErrorNotification(ResManager.loadKDString("提前转正下，实际转正日期需早于预转正日期，请重新选择", "", ""));
                        return;
                    }
                }
                // 实际转正日期与原转正日期一致 ->  常规转正
                boolean equals = TransferCommonUtil.formatDate.apply(preactualdate).equals(TransferCommonUtil.formatDate.apply(actualDate));
                if(equals) {
                    model.setValue("regcategory", RegCategoryEnum.NOMAL.getId(), rowIndex);
                    return;
                }
                if(actualDate.before(preactualdate)) {
                    model.setValue("regcategory", RegCategoryEnum.INADVANCE.getId(), rowIndex);
                    return;
                }
                break;
            default:

        }
    }

    /**
     * Clears the business-changed flag on probationtext for every row, because beforeBindData
     * writes that field itself rather than the user.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (HRCollUtil.isNotEmpty(entryEntity)) {
            entryEntity.forEach(dynamicObject -> EntityPropertyUtil.setBizChanged(dynamicObject, false, "probationtext"));
        }
        // The per-row entry number is filled by initEntryData but kept hidden on the form.
        this.getView().setVisible(false, "ebillno");
    }

    /**
     * Rows are built only when the custom param isAdd is present and false; a missing isAdd leaves
     * the grid empty. Setting isAdd to true afterwards means a later call with the same show
     * parameter does not build the rows again.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        Object isAdd = view.getFormShowParameter().getCustomParam("isAdd");

        if (isAdd != null && !(Boolean)isAdd) {
            JSONArray data = (JSONArray) view.getFormShowParameter().getCustomParam("data");
            this.initEntryData(data);
            view.getFormShowParameter().setCustomParam("isAdd", true);
        }
        this.getView().updateView("entryentity");

    }

    /**
     * The callback id doubles as an operation key. On Yes that operation runs again with the
     * variable afterconfirm set to "true"; any other answer does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    /**
     * Cancelling is done through args.setCancel. Submit runs the status check before row
     * validation, so a wrongly-statused bill never reaches the validation helper.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "save":
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SAVE);
                break;
            case "submit":
                if(!this.submitStatusValidate(args, this.getModel().getDataEntity())) {
                    return;
                }
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "submiteffect":
                if(!this.submitEffectStatusValidate(args, this.getModel().getDataEntity())) {
                    return;
                }
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "unsubmit":
                // For unsubmit, billstatus is read from the stored bill by primary key rather than
                // from the form model, and that stored status is passed to the shared unsubmit
                // check.
                Object pkValue = this.getModel().getDataEntity().getPkValue();
                DynamicObject batchRegBill = IBatchRegBillService.getInstance().queryOne("billstatus",(Long)pkValue);
                IRegBillService.getInstance().beforeValidateUnSubmit(this, args ,batchRegBill.getString("billstatus"));
                break;
            case "import_entrydata_hr":
                // Importing people requires the header org first; without it the import is
                // cancelled with a notification.
                if(this.getModel().getValue("org") == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先录入人事管理组织，再引入人员", "BatchPartTimeEntryImportEdit_1",
                            "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
            default:

        }
    }

    /**
     * Does nothing when the operation has no result or failed. After a successful save, submit,
     * submit-effect or unsubmit, the form is forced into view status and refreshed. The terminate
     * action opens a modal confirmation page for this bill id in batch mode.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        //校验返回结果
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        long billId = (Long) this.getModel().getValue("id");

        if (HRStringUtils.equals(opKey, "save")|| HRStringUtils.equals(opKey, "submit") || HRStringUtils.equals(opKey, "submiteffect")) {
            //强制单据为查看态
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
        if (HRStringUtils.equals(opKey, "unsubmit")) {
            //强制单据为查看态
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
        //打开批量终止确认页面
        if ("donothing_terminate".equals(args.getOperateKey())){
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_regbatchtermconfirm", billId, "batch");
        }
    }

    /**
     * 保存、提交、提交并生效校验
     * @param args
     * @param operateTypeEnum
     */
    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum operateTypeEnum) {
        //待转正人员信息校验
        List<DynamicObject> entryData = Lists.newArrayList(getModel().getEntryEntity("entryentity"));
        // An empty grid cancels the operation before any row checks run.
        if (HRCollUtil.isEmpty(entryData)) {
            getView().showErrorNotification(ResManager.loadKDString("待转正人员信息不能为空，发起批量转正申请时至少存在一行完整的待转正人员信息。", "BatchRegBillEdit_0", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        //分录必填字段校验
        for (DynamicObject regBill : entryData) {
            // The variable holds regcategory. The first row without one cancels the operation, and
            // the message names the current operation type.
            Object regStatus = regBill.get("regcategory");
            if (regStatus == null) {
                getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("%s失败，分录中存在必填字段未填写", "BatchRegBillEdit_1", "hr-hdm-formplugin", new Object[0]), operateTypeEnum.getName()));
                args.setCancel(true);
                return;
            }
        }
        //数据校验
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(entryData);
        BatchRegValidateHelper.saveAndSubmitValidate(getModel().getDataEntity(), entryData, dataValidates);
        Map<String, Object> valResultInfo = BatchRegValidateHelper.buildOperateInfoByValResult(dataValidates, operateTypeEnum);
        // Any failed person opens the batch result page with the summary map and cancels the
        // operation; zero failures let it proceed.
        if ((int) valResultInfo.get("failperson") != 0) {
            TransferPageUtil.showFormViewOfModal(getView(), "hdm_batchregoperateresult", valResultInfo);
            args.setCancel(true);
        }
    }

    /**
     * 初始化分录信息时生成单据编号
     * @param data
     * @return
     */
    private List<String> generateBillNo(JSONArray data) {
        // Creates one empty entry-bill object per input element only so the code rule service
        // returns one number each. initEntryData reads the number at index row, so it relies on
        // one number per element in input order. Elapsed time is logged in nanoseconds.
        StopWatch stopWatch = new StopWatch("generateBillNo");
        stopWatch.start();
        // 单据编码只按编码规则生成 billNo 单据编号
        List<DynamicObject> entryRegBillList = (List) data.stream().map(temp -> RegEntryRepository.getInstance().generateEmptyDynamicObject())
                .collect(Collectors.toList());
        List<String> numbers = CodeRuleServiceHelper.getNumbers("hdm_entryregbill", entryRegBillList);
        stopWatch.stop();
        LOGGER.info("generateBillNo cost time:{}", stopWatch.getNanoTime());
        return numbers;
    }

    /**
     * 初始化分录信息
     * @param data
     */
    private void initEntryData(JSONArray data) {
        // Entry numbers are generated first, then data.size() rows are created in one call and
        // filled by index. Each element's "data" map must hold employeeAttachInfo and ermanfileMap
        // objects, which are read without null checks. The changes are wrapped in beginInit and
        // endInit and the grid is refreshed at the end.
        IDataModel model = this.getModel();
        model.beginInit();
        List<String> billNoList = generateBillNo(data);
        StopWatch stopWatch = new StopWatch("BatchTegBillEdit_initEntryData");
        stopWatch.start();
        getModel().batchCreateNewEntryRow("entryentity", data.size());
        for (int row = 0; row < data.size(); row++) {
            JSONObject returnData = (JSONObject) data.get(row);
            Map<String, Object> returnMap = (Map) returnData.get("data");
            JSONObject employeeAttachInfo = (JSONObject) returnMap.get("employeeAttachInfo");
            JSONObject ermanfileMap = (JSONObject) returnMap.get("ermanfileMap");
            // The row index is written into ermanfileMap, which is nested inside returnData, so
            // the extension call below sees which row it belongs to.
            ermanfileMap.put("row", row);
            // The header org is overwritten on every row, so after the loop it holds the last
            // element's org_id.
            model.setValue("org", ermanfileMap.get("org_id"));
            // 单据编码只按编码规则生成 billNo 单据编号
            model.setValue("ebillno", billNoList.get(row), row);
            //人员姓名
            model.setValue("ename", ermanfileMap.get("name"), row);
            //人员信息
            model.setValue("ermanfile", ermanfileMap.get("id"), row);
            //入职日期
            model.setValue("entrydate", TransferCommonUtil.string2Date.apply((String) employeeAttachInfo.get("startdate")), row);
            //试用期
            model.setValue("probation", employeeAttachInfo.get("probation"), row);
            model.setValue("probationunit", employeeAttachInfo.get("probationunit"), row);
            model.setValue("probationtext", employeeAttachInfo.get("probation") + RegDateUnitEnum.getName((String) employeeAttachInfo.get("probationunit")), row);
            // 预转正日期
            model.setValue("preactualdate", TransferCommonUtil.string2Date.apply((String) employeeAttachInfo.get("preregulardate")), row);
            model.setValue("isviewflow", "0", row);
            // 是否使用新版变动操作
            if (HPFSTemplatePropertyHandler.isNewChgAction("hdm_reg_hpfs_new")) {
                model.setValue("affaction", AffactionConstants.REG_AFFACTION_NEW, row);
            } else {
                model.setValue("affaction", AffactionConstants.REG_AFFACTION, row);
            }
            model.setValue("bhrbu", ermanfileMap.get("org_id"), row);
            model.setValue("baffiliateadminorg", ermanfileMap.get("affiliateadminorg_id"), row);
            model.setValue("bempgroup", ermanfileMap.get("empgroup_id"), row);
            model.setValue("badminorg", ermanfileMap.get("adminorg_id"), row);
            model.setValue("person", ermanfileMap.get("person_id"), row);
            model.setValue("laborreltype", ermanfileMap.get("laborreltype_id"), row);
            model.setValue("bdependencytype", ermanfileMap.get("dependencytype_id"), row);
            model.setValue("bemployee", ermanfileMap.get("employee_id"), row);
            model.setValue("cmpemp", ermanfileMap.get("managingscope_id"), row);
            model.setValue("bposition", ermanfileMap.get("position_id"), row);
            model.setValue("standardpost", ermanfileMap.get("stdposition_id"), row);
            model.setValue("bjob", ermanfileMap.get("job_id"), row);
            //雇佣组织直接设置为与单据人事管理组织一致
            model.setValue("entryorg", model.getValue("org"), row);
            //扩展插件对分录数据的后续处理
            PluginProxy<IBatchRegConfirmProxy> pluginProxy = PluginProxy.create(new BatchRegConfirmImpl(),
                    IBatchRegConfirmProxy.class,
                    "kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy", null);
            pluginProxy.callReplaceIfPresent(proxy -> {
                proxy.postInitEntryData(returnData, getModel());
                return "";
            });
        }
        model.endInit();
        getView().updateView("entryentity");
    }

    /**
     * Every registered lookup is limited to a single selection. regcategory is restricted to the
     * group of the row's regcomment and is unfiltered when regcomment is empty.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataModel model = this.getModel();
        ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        listShowParameter.setMultiSelect(false);
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        int row = beforeF7SelectEvent.getRow();
        if (fieldName.equals("regcategory")) {
            DynamicObject regcomment = (DynamicObject) model.getValue("regcomment", row);
            if (regcomment != null) {
                long id = regcomment.getLong("id");
                QFilter qFilter = new QFilter("group", "=", id);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        }else if ("affaction".equals(fieldName)){
            // The affaction list receives businessvalue "1" or "0" from the new-change-action flag
            // and is limited to the ids mapped for that business key.
            boolean isnewchgaction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_reg_hpfs_new");
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_reg_hpfs_new", "hdm_regbasebill");
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("businessvalue", isnewchgaction ? "1" : "0");
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
        }else if("laborrelstatus".equals(fieldName)) {
            // The laborrelstatus list is filtered by the row's affaction only when one is set and
            // the helper returns a non-empty id list; otherwise it is left unfiltered.
            DynamicObject affaction = (DynamicObject) model.getValue("affaction", row);
            if (affaction == null) {
                return;
            }
            List<Long> laborrelstatusList = PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction);
            if (laborrelstatusList != null && laborrelstatusList.size() > 0) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", laborrelstatusList));
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }

    /**
     * 分录中转正说明为1020的行，实际转正日期不可编辑
     */
    private void setRealityRegDateEnable() {
        // Reads the regcomment id through the "regcomment.id" path and maps seq back to the
        // 0-based row. Other rows keep their current enable state.
        DynamicObjectCollection value = (DynamicObjectCollection) getModel().getValue("entryentity");
        value.forEach(temp -> {
            int seq = temp.getInt("seq");
            // 实际转正日期
            if (temp.getLong("regcomment.id") == 1020L) {
                getView().setEnable(Boolean.FALSE, seq-1, "effectdate");
            }
        });

    }

    /**
     * 设置单据状态标签
     *
     * @param labelValue
     */
    private void setAuditStatusLabelWithColorful(String labelValue) {
        // The status label is rebuilt from the bill status and swapped into the view. It is shown
        // only in view status, while lbregstatus is always shown.
        LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful("lblbiillstatus", labelValue);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        if (TransferJudgementUtil.VIEW.test(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.TRUE, statusLabel.getKey());
        } else {
            this.getView().setVisible(Boolean.FALSE, statusLabel.getKey());
        }
        this.getView().setVisible(Boolean.TRUE, "lbregstatus");
    }

    /**
     * 根据审批状态，控制侧边审批面板的显示与隐藏
     * @param model
     * @param view
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        // The side audit panel is shown only when issubmit is true and the view is not an audit
        // view.
        if ((Boolean) model.getValue("issubmit") && (!TransferCommonUtil.isAuditView(this
                .getView()))) {
            view.setVisible(Boolean.TRUE, "rightmainpanel");
        } else {
            view.setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }

    /**
     * 提交校验
     * @param args
     * @param batchRegBill
     * @return
     */
    private boolean submitStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        String billStatus = batchRegBill.getString("billstatus");
        // Submit passes only for status A or G; anything else shows an error and cancels.
        if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
            String msg = ResManager.loadKDString("只有单据状态为暂存或待重新提交的单据才允许提交。", "BatchRegList_5", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 提交并生效校验
     * @param args
     * @param batchRegBill
     * @return
     */
    private boolean submitEffectStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        String billStatus = batchRegBill.getString("billstatus");
        // Submit-effect is stricter than submit and passes only for status A.
        if ("A".equals(billStatus)) {
            return true;
        }
        String msg = ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。", "BatchRegList_2", "hr-hdm-formplugin", new Object[0]);
        this.getView().showErrorNotification(msg);
        args.setCancel(true);
        return false;
    }
}
