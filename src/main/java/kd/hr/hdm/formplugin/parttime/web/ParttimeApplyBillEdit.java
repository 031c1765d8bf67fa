/*
 * Drives the edit form of a part-time application bill: it wires the F7 pickers and leader tip
 * images to this plugin, fills and clears the applicant's main-post fields and the part-time post
 * fields as the user edits, and gates save, submit and submiteffect behind field, date and rule
 * checks. The person chosen in partperson is the root: its personnel file map feeds the person
 * card, the main-post fields and the leader fields, and the part-time org, position, standard
 * position and job cascade from each other through propertyChanged. The page cache is shared
 * state: it holds the entry start date used by both effect-date checks, plus a flag and a relation
 * id that tie the dispatch-number confirm dialog to the next save. After a successful save or
 * submit, the bill's ids are switched between boid and vid form depending on whether the effect
 * date is before today.
 */
package kd.hr.hdm.formplugin.parttime.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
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
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.common.SihcConfigUtil;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.service.impl.helper.DirectLeaderHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;
import kd.hr.hdm.common.parttime.service.ParttimeStatusHandler;
import kd.hr.hdm.common.parttime.util.ParttimeUtils;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 兼职申请单编辑页
 *
 */
public class ParttimeApplyBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, TipsListener {

    /**
     * Key of the status bar panel; setBillBarShow shows it only when billstatus has a value.
     */
    private static final String FLEX_STATUS = "flexstatus";
    private static final Log LOGGER = LogFactory.getLog(ParttimeApplyBillEdit.class);
    /**
     * Page-cache key for the applicant's entry start date, stored as epoch milliseconds in a
     * string; written by setPersonFieldsValue, effectDateValidate and effectDateChange, and parsed
     * back with Long.parseLong before comparing with the effect date.
     */
    private static final String CACHE_STARTDATE = "startdate";
    /**
     * Custom parameter key put into the F7 picker's show parameters, alongside the "effectdate"
     * parameter, by the three filter methods.
     */
    private static final String IS_SHOW_EFFECT_DATE_CONTROL = "isShowEffDateControl";
    /**
     * Shared prefixes: tip images are keyed "<prefix>image" in addTipsListener, and beforeShowTips
     * matches control keys by prefix and reads the person file under "<prefix>info".
     */
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};

    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);
        BasedataEdit positionF7 = (BasedataEdit) this.getView().getControl("aposition");
        positionF7.addBeforeF7SelectListener(this);
        BasedataEdit stdPositionF7 = (BasedataEdit) this.getView().getControl("astdposition");
        stdPositionF7.addBeforeF7SelectListener(this);
        BasedataEdit hisJob = (BasedataEdit) this.getView().getControl("bjob");
        hisJob.addBeforeF7SelectListener(this);
        // Tip listeners go on the "superiorimage" and "chargeimage" controls; addTipsListener
        // skips any image the form lacks.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item -> addTipsListener(item));

        BasedataEdit partperson = (BasedataEdit) this.getView().getControl("partperson");
        partperson.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {

        super.afterBindData(eventObject);
        // 显示兼职人员信息
        showPersonInfo();
        // 设置兼职岗位的相关字段必录
        setFieldPropertyOfPositionType();
        // 单据流转前单据编号赋值
        setBarCode();
        // 兼/转调单显示工具栏
        setBillBarShow();

        // 单据加载完成，设置数据未变化
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterLoadData(EventObject event) {
        // 人员档案为空时，用兼职人员补齐
        IDataModel model = getModel();
        if(model.getValue("b_ermanfile")==null){
            model.setValue("b_ermanfile",model.getValue("partperson"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String propertyName = args.getProperty().getName();
        ChangeData[] changeDataArray = args.getChangeSet();
        switch (propertyName) {
            case "apositiontype":
                // 职位类型变化，先将原先的兼职岗位、兼职职位、直接上级、兼职岗位标准置空，再设置字段属性和字段值
                List<String> filedList = Arrays.asList("bjob", "aposition", "astdposition", "asuperior");
                filedList.forEach(filed -> this.getModel().setValue(filed, null));
                setFieldPropertyOfPositionType();
                // The part-time admin org is not among the cleared fields, so it survives the type
                // change and setAdminOrgLeader recomputes asuperior from it unless the new type is
                // "1".
                DynamicObject adminOrgDynamicObject = this.getModel().getDataEntity().getDynamicObject("aadminorg");
                // 按兼职行政组织设置直接上级
                setAdminOrgLeader(adminOrgDynamicObject);
                break;
            case "partperson":
                // 如果兼职人员变化，需要清除兼职人员信息，其他兼职信息置空
                Map<String, Object> erManFile = showPersonInfo();
                hiddenThePosAndJob();
                // 如果选择了兼职人员，那么需要回带兼职人员信息
                DynamicObject partPerson = (DynamicObject) changeDataArray[0].getNewValue();
                this.setPersonFieldsValue(partPerson, erManFile);
                // 兼职字段信息置空
                clearPartInfo();
                // Keeps b_ermanfile in step with partperson, the same pairing that afterLoadData
                // fills in.
                getModel().setValue("b_ermanfile",getModel().getValue("partperson"));
                break;
            case "aadminorg":
                adminOrgChange(changeDataArray[0]);
                break;
            case "aposition":
                positionChange();
                break;
            case "astdposition":
                stdPositionChange();
                break;
            case "effectdate":
                effectDateChange(changeDataArray, propertyName);
                break;

            case "appdispatchnum":
                appDispatchNumChange(changeDataArray[0]);
                break;
            default:
                break;
        }
    }


    /**
     * Clears the linked remove relation, then, only for a non-blank number with the sihc switch
     * on, looks up the relation by number and employee. When the service wants confirmation, the
     * relation id and a flag go to the page cache and an OK/Cancel dialog is shown; otherwise the
     * id is written straight into appremoverel.
     */
    private void appDispatchNumChange(ChangeData changeData) {
        // 任（免）职文号字段值变化
        String newDispatchNum = (String)changeData.getNewValue();
        //置空关联的免职关系id,先置空，再根据场景设入值
        this.getModel().setValue("appremoverel",null);

        if (StringUtils.isBlank(newDispatchNum)) {
            //如果变化后的任（免）职文号为空，不做后续关系判断校验
            return;
        }
        //判断是否开启了自动继承关系开关，未开启的，无需判断联动
        Boolean enableSihc = SihcConfigUtil.enableSihc();
        if (!enableSihc) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long employeeId = dataEntity.getLong("partperson.employee_id");
        //获取任（免）职文号的值
        String appDispatchNum = dataEntity.getString("appdispatchnum");
        //查一下关联的调配免职关系
        DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
        if (HRObjectUtils.isEmpty(appointRemoveRelObj)){
            return;
        }
        //获取关系id
        long appRemRelId = appointRemoveRelObj.getLong("id");
        boolean needConfirmAppointmentWritten = ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten();
        if (needConfirmAppointmentWritten){
            //插入变化时需要缓存时的临时存值
            getPageCache().put("prop_change_save", "1");
            //缓存离岗关系id，在变更保存弹窗回调引用；
            getPageCache().put("appremoverel", String.valueOf(appRemRelId));
            //如果开启了配置，弹框提示，提示是否需关闭任免状态
            String tipContent = ParttimeServiceHelper.getAppDispatchNumChangeTip(appointRemoveRelObj, dataEntity);
            // The callback id "appdispatchnum" sends the user's answer to the second branch of
            // confirmCallBack.
            ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("appdispatchnum",
                    this);
            this.getView().showConfirm(tipContent, MessageBoxOptions.OKCancel,confirmCallBack);

        }else {
            //赋入需关联的免职关系id
            this.getModel().setValue("appremoverel", appRemRelId);
        }
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        String fieldKey = evt.getProperty().getName();
        List<QFilter> customQFilters = evt.getCustomQFilters();
        switch (fieldKey) {
            case "aposition":
                // 过滤兼职岗位
                this.filterPosition(evt, customQFilters);
                break;
            case "astdposition":
                // 过滤兼职标准岗位
                this.filterStdPosition(evt, customQFilters);
                break;
            case "bjob":
                // 过滤兼职职位
                this.filterBJob(evt, customQFilters);
                break;
            case "partperson":
                // 需先录入人事管理组织才能选择人员
                if (getModel().getValue("org") == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先录入人事管理组织，再添加人员", "ParttimeApplyBillEdit_30", "hr-hdm-formplugin"));
                    evt.setCancel(true);
                    return;
                }
                // 增加人事管理组织过滤
                QFilter orgFilter = new QFilter("org", "=",
                        ((DynamicObject) this.getModel().getValue("org")).getPkValue());
                ListShowParameter showParameterErManFileList = (ListShowParameter)evt.getFormShowParameter();
                // The org filter is set on the list's filter parameter, not added to
                // customQFilters.
                showParameterErManFileList.getListFilterParameter().setFilter(orgFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        String operateKey = formOperate.getOperateKey();

        if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey) ) {
            //登记任（免）字段值打印
            Object dispatchNum = this.getModel().getValue("appdispatchnum");
            Object appRemoveRel = this.getModel().getValue("appremoverel");
            LOGGER.info("appDispatchNum val: {}, appRemoveRel val: {}",dispatchNum, appRemoveRel);
            //任（免）职文号变化后的临时缓存标记
            String appNumChange = getPageCache().get("prop_change_save");
            // A present flag means the dispatch number just changed and its confirm dialog was
            // raised, so this operation is cancelled once and the flag removed so the next attempt
            // proceeds.
            if (StringUtils.isNotBlank(appNumChange)){
                //任（免）职文号刚变化时，本次保存或提交先取消，并清除标记
                args.setCancel(true);
                getPageCache().remove("prop_change_save");
            }
        }
        if(ParttimeValidateHelper.mustValidOp(option, operateKey)){
            //校验必录项
            DynamicObject partBill = this.getModel().getDataEntity();
            // A true result means a required part-time field is empty; the method has already
            // shown the tip.
            if(calculateMissedMustInputFiled(partBill)){
                args.setCancel(true);
                return;
            }

            //校验生效日期
            if(effectDateValidate()){
                args.setCancel(true);
                return;
            }

            // 校验单据状态
            if(!ParttimeValidateHelper.validateBillStatus.test(partBill.getString("billstatus"))){
                return;
            }
            // 参数验证
            if(ParttimeValidateHelper.illegalSubmitEffect(operateKey, partBill)){
                return;
            }
            DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(partBill);

            // 单条数据校验
            boolean validateResult = ParttimeValidateHelper.quitValidate.and(ParttimeValidateHelper.ermanfFileChangeValidate)
                    .and(ParttimeValidateHelper.singleCheckRepeat).and(ParttimeValidateHelper.crossValidate)
                    .test(dataValidate);
            if (!validateResult) {
                // Using the operation key as callback id lets confirmCallBack re-invoke the same
                // operation when the user answers Yes.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(formOperate.getOperateKey(), this);
                ParttimeUtils.showWarnConfirmOrErrorMsg(this.getView(), confirmCallBacks, dataValidate);
                args.setCancel(true);
            }
        }
    }
    /**
     * 兼职生效日期不可早于兼职人员任职组织里入职日期
     *
     * @return
     */
    private Boolean effectDateValidate() {
        Date effectDate = (Date) this.getModel().getValue("effectdate");
        // 获取任职组织入职日期
        String startDateTime = this.getPageCache().get(CACHE_STARTDATE);
        // 如果缓存中入职日期为空，则重取
        if(HRStringUtils.isEmpty(startDateTime)){
            // 获取兼职人员
            long employeeId = this.getModel().getDataEntity().getLong("partperson.employee.id");
            Map<String, Object> empentrel = IParttimePersonService.getInstance().getEmpentrel(employeeId);
            if(empentrel != null){
                Date startDate = (Date) empentrel.get("startdate");
                startDateTime = String.valueOf(startDate.getTime());
                this.getPageCache().put(CACHE_STARTDATE, startDateTime);
            }
        }
        // 校验兼职生效日期不可早于兼职人员任职组织里入职日期
        if(!HRStringUtils.isEmpty(startDateTime) && HRDateTimeUtils.dayAfter(new Date(Long.parseLong(startDateTime)),effectDate)){
            String startDate = HRDateTimeUtils.format(new Date(Long.parseLong(startDateTime)), "yyyy-MM-dd");
            this.getView().showErrorNotification(ResManager.loadKDString("兼职开始日期不可早于入职日期({0})", "ParttimeApplyBillEdit_0", "hr-hdm-formplugin", startDate));
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {

        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();

        OperationResult operationResult = event.getOperationResult();
        if (HRStringUtils.equals("close", operateKey) || HRStringUtils.equals("viewflowchart", operateKey)) {
            // 点击关闭按钮或流程图
            return;
        } else if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }

        switch (operateKey) {
            case "modify":
                this.getView().setStatus(OperationStatus.EDIT);
                break;
            case "save":
            case "unsubmit":
                this.getView().setStatus(OperationStatus.VIEW);
                break;
            default:
                break;
        }
        // 保存或者提交或者提交已生效，需要判断生效日期是否>当前日期，如果为true，调用工具方法，处理ID和VID
        DynamicObject partBill = this.getModel().getDataEntity();
        Date effectDate = partBill.getDate("effectdate");
        boolean isSaveOrSubmit = "save".equals(operateKey) || "submit".equals(operateKey);
        // The && operators short-circuit, so the effect date is dereferenced only for save, submit
        // or submiteffect.
        if ((isSaveOrSubmit && (effectDate.after(new Date())
                || DateUtils.isSameDay(effectDate, new Date())))
                || ("submiteffect".equals(operateKey) && effectDate.after(new Date()))) {
            IParttimeBillService.getInstance().changeToBoId(partBill);
            // 单据对象变成非最新VID,需要调用更新方法update
            IParttimeBillService.getInstance().update(partBill);
        }
        // 保存或者提交单据，生效日期小于当前日期
        if ((isSaveOrSubmit && effectDate.before(new Date()) && !DateUtils.isSameDay(effectDate, new Date()))) {
            IParttimeBillService.getInstance().changeBoIdToVId(partBill);
            IParttimeBillService.getInstance().update(partBill);
        }
        // 刷新单据状态
        this.setBillBarShow();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ((HRStringUtils.equals("save", callBackId) || HRStringUtils.equals("submit", callBackId)
                || HRStringUtils.equals("submiteffect", callBackId))
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(callBackId, "true");
            this.getView().invokeOperation(callBackId, operateOption);
        }
        if ("appdispatchnum".equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            //确认时设入缓存的关系id，取消时不设值
            if (MessageBoxResult.Yes == result){
                String appRemRelIdStr = getPageCache().get("appremoverel");
                // The cached value is the decimal string written by appDispatchNumChange.
                long appRemRelId = Long.parseLong(appRemRelIdStr);
                //设入需关联的离岗关系ID
                this.getModel().setValue("appremoverel", appRemRelId);
            }
            //清除临时缓存标记
            getPageCache().remove("prop_change_save");
        }
    }

    /**
     * 过滤兼职标准岗位
     *
     * @param evt
     * @param customQFilters
     */
    private void filterStdPosition(BeforeF7SelectEvent evt, List<QFilter> customQFilters) {

        DynamicObject parttimeEntity = getModel().getDataEntity();
        // 获取主任职标准岗位
        DynamicObject mainStandardPosition = parttimeEntity.getDynamicObject("stdposition");
        List<QFilter> filters = new ArrayList<>();
        if (mainStandardPosition != null) {
            long boId = mainStandardPosition.getLong("boid");
            List<QFilter> qFilters = buildFilterMainAdminOrg(PosTypeEnum.STD_POS.getCode(), boId);
            if (qFilters.size() > 0) {
                filters.addAll(qFilters);
            }
        }
        Date effectDate = parttimeEntity.getDate("effectdate");
        // 以生效日期作为有效期查询“标准岗位”，未填时取当前日期
        Date filterDate = HRObjectUtils.isEmpty(effectDate) ? new Date() : effectDate;
        List<QFilter> qFilters = buildFilterDate(filterDate);
        if (qFilters.size() > 0) {
            filters.addAll(qFilters);
        }
        // 自定义参数，展示生效日期的值
        evt.getFormShowParameter().getCustomParams().put(IS_SHOW_EFFECT_DATE_CONTROL, Boolean.TRUE);
        // When the event has no list yet the new filters become it; otherwise they are appended,
        // so filters already on the event are kept.
        if (customQFilters == null) {
            evt.setCustomQFilters(filters);
        } else {
            evt.getCustomQFilters().addAll(filters);
        }
        // Passing the filter date lets the picker show the date its versions were chosen for,
        // alongside the flag set above.
        evt.getFormShowParameter().getCustomParams().put("effectdate", filterDate);
    }

    /**
     * 兼职申请单-兼职行政组织=主任职行政组织时，排除主任职的职位/标准岗位 (boid!=mainBoId)
     *
     * @param partPosType 职位类型
     * @param boId
     * @return
     */
    private List<QFilter> buildFilterMainAdminOrg(String partPosType, long boId) {

        String posType = (String) getModel().getValue("positiontype");
        DynamicObject partAdminOrg = (DynamicObject) getModel().getValue("aadminorg");
        DynamicObject mainAdminOrg = (DynamicObject) getModel().getValue("adminorg");
        List<QFilter> filters = new ArrayList<>();
        // 兼职行政组织和主任职行政组织均不为空时
        if (partAdminOrg != null && mainAdminOrg != null) {
            // 兼职信息的职位类型为 标准岗位/职位时，兼职行政组织=主任职行政组织，兼职职位必须！=主任职职位/标准岗位
            if (posType.equals(partPosType) && partAdminOrg.get("boid")
                    .equals(mainAdminOrg.get("boid"))) {
                filters.add(new QFilter("boid", "!=", boId));
            }
            return filters;
        }
        return filters;
    }

    /**
     * 兼职申请单-当前数据所在版本的生效至>=指定日期，当前数据所在版本的生效时间<=指定日期
     *
     * @param filterDate
     * @return
     */
    private List<QFilter> buildFilterDate(Date filterDate) {

        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("bsed", "<=", filterDate));
        filters.add(new QFilter("bsled", ">=", filterDate));
        return filters;
    }

    /**
     * 过滤兼职职位
     *
     * @param evt
     * @param customQFilters
     */
    private void filterBJob(BeforeF7SelectEvent evt, List<QFilter> customQFilters) {

        List<QFilter> filters = new ArrayList<>();
        DynamicObject mainJob = (DynamicObject) getModel().getValue("job");
        if (mainJob != null) {
            long boId = mainJob.getLong("boid");
            List<QFilter> qFilters = buildFilterMainAdminOrg(PosTypeEnum.JOB.getCode(), boId);
            if (qFilters.size() > 0) {
                filters.addAll(qFilters);
            }
        }
        Date effectDate = (Date) getModel().getValue("effectdate");
        // 以生效日期作为有效期查询“职位”，未填时取当前日期
        Date filterDate = HRObjectUtils.isEmpty(effectDate) ? new Date() : effectDate;
        List<QFilter> qFilters = buildFilterDate(filterDate);
        if (qFilters.size() > 0) {
            filters.addAll(qFilters);
        }
        evt.getFormShowParameter().getCustomParams().put(IS_SHOW_EFFECT_DATE_CONTROL, Boolean.TRUE);
        if (customQFilters == null) {
            evt.setCustomQFilters(filters);
        } else {
            evt.getCustomQFilters().addAll(filters);
        }
        evt.getFormShowParameter().getCustomParams().put("effectdate", filterDate);
    }

    /**
     * 生效日期和兼职岗位/职位/标准岗位有效期不一致时，将兼职岗位/职位/标准岗位赋值为生效日期所在的版本
     */
    private void judgeEffectDateWithHis(){
        List<String> list = Arrays.asList("aposition", "astdposition", "bjob");
        list.forEach(this::changeByeEffectDate);
    }

    /**
     * 校验生效日期和当前版本生效时间-失效时间不一致
     * @param filed
     */
    private void changeByeEffectDate(String filed) {
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject(filed);
        if (HRObjectUtils.isEmpty(dynamicObject)){
            return;
        }
        Date effectDate = (Date) this.getModel().getValue("effectdate");
        Date startDate = dynamicObject.getDate("bsed");
        Date endDate = dynamicObject.getDate("bsled");
        if (!DateUtils.isSameDay(effectDate, startDate) && !DateUtils.isSameDay(effectDate, endDate) && !(effectDate.after(startDate) && effectDate.before(endDate))) {
            //切换
            if ("aposition".equals(filed)){
                changePositionByEffectDate();
            }
            if ("astdposition".equals(filed)) {
                changeStdPositionByEffectDate();
            }
            // bjob is swapped on its own only for the job type; for position and standard position
            // types the job comes with their own swap.
            String postType = this.getModel().getDataEntity().getString("apositiontype");
            if (PosTypeEnum.JOB.getCode().equals(postType) && "bjob".equals(filed)) {
                changeJobByEffectDate();
            }
        }
    }

    /**
     * 若生效日期和兼职职位vid版本不一致，则取生效日期所在的版本并重新赋值
     */
    private void changeJobByEffectDate(){
        Object obj = this.getModel().getValue("bjob");
        if(obj == null){
            return;
        }
        DynamicObject jobObject = (DynamicObject) obj;
        long boId = jobObject.getLong("boid");
        Date effectDate = this.getModel().getDataEntity().getDate("effectdate");
        Map<String, Long> hisJobMap = IParttimeBillService.getInstance().getNewHisJob(boId, effectDate);
        // 返回生效日期所在的版本,覆盖职位信息
        getModel().setValue("bjob", hisJobMap.get("jobVid"));
    }

    /**
     * 若生效日期和兼职岗位vid版本不一致，则取生效日期所在的版本并重新赋值
     */
    private void changePositionByEffectDate(){

        Object obj = this.getModel().getValue("aposition");
        if(obj == null){
            return;
        }
        DynamicObject positionObject = (DynamicObject) obj;
        Date effectDate = this.getModel().getDataEntity().getDate("effectdate");
        Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfPosition(positionObject.getLong("boid"), effectDate);

        // 返回生效日期所在的版本,覆盖岗位，带出职位
        getModel().setValue("aposition", map.get("vid"));
        getModel().setValue("bjob", map.get("jobVid"));
        // 给行政组织和直接上级设值
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        setAdminOrgAndSuperior(dataEntity);
    }


    /**
     * 若生效日期和兼职标准岗位vid版本不一致，则取生效日期所在的版本并重新赋值
     */
    private void changeStdPositionByEffectDate(){
        Object obj = this.getModel().getValue("astdposition");
        if(obj == null){
            return;
        }
        DynamicObject stdPositionObject = (DynamicObject) obj;
        Date effectDate = this.getModel().getDataEntity().getDate("effectdate");
        Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfStdPosition(stdPositionObject.getLong("boid"), effectDate);
        // 返回生效日期所在的版本,覆盖兼职标准岗位和兼职职位信息
        getModel().setValue("astdposition", map.get("vid"));
        getModel().setValue("bjob", map.get("jobVid"));
    }


    /**
     * 隐藏兼职岗位 、兼职职位和兼职标准岗位  并设置非必录
     */
    private void hiddenThePosAndJob(){

        this.getView().setVisible(Boolean.FALSE, "bjob", "aposition", "astdposition");
        Arrays.asList("bjob", "aposition", "astdposition")
                .forEach(baseDataEdit -> ((BasedataEdit) this.getControl(baseDataEdit)).setMustInput(false));
    }

    /**
     * 兼职字段置空
     */
    private void clearPartInfo() {

        Arrays.asList(
                "aposition", "acompany", "affiliateadminorg", "hrbu", "aadminorg", "aadminorgleader",
                "effectdate",
                "acity", "astdposition", "asuperior",
                "apositiontype", "aworkrole",
                "appdispatchnum","appremoverel",//置空任（免）职文号字段，和关联的离（免）职关系字段
                "parttimereason")
                .forEach(filed -> this.getModel().setValue(filed, null));
    }

    /**
     * 设置字段属性
     */
    private void setFieldPropertyOfPositionType() {

        String aPositionType = (String) this.getModel().getValue("apositiontype");
        BasedataEdit job = (BasedataEdit) this.getView().getControl("bjob");
        BasedataEdit aPosition = (BasedataEdit) this.getView().getControl("aposition");
        BasedataEdit standardPosition = (BasedataEdit) this.getView().getControl("astdposition");
        this.getView().setVisible(Boolean.FALSE, "astdposition", "aposition", "bjob" );
        if (HRStringUtils.equals(aPositionType, PosTypeEnum.POS.getCode())) {
            // 显示兼职岗位，设置兼职岗位必录，职位非必录
            this.getView().setVisible(Boolean.TRUE,
                    PosTypeEnum.getFiledNameOfPartTime(PosTypeEnum.POS.getCode()));
            this.getView().setEnable(Boolean.FALSE, "bjob");
            aPosition.setMustInput(true);
            job.setMustInput(false);
        } else if (HRStringUtils.equals(aPositionType, PosTypeEnum.JOB.getCode())) {
            this.getView().setVisible(Boolean.TRUE, "bjob");
            this.getView().setEnable(Boolean.TRUE, "bjob");
            // 职位信息可编辑，职位必录，兼职岗位非必录
            job.setMustInput(true);
            aPosition.setMustInput(false);
        } else if (HRStringUtils.equals(aPositionType, PosTypeEnum.STD_POS.getCode())) {
            this.getView().setVisible(Boolean.TRUE,
                    PosTypeEnum.getFiledNameOfPartTime(PosTypeEnum.STD_POS.getCode()));
            this.getView().setEnable(Boolean.FALSE, "bjob");
            standardPosition.setMustInput(true);
            job.setMustInput(false);
        }
    }

    /**
     * 显示兼职人员信息
     *
     * @return
     */
    private Map<String, Object> showPersonInfo() {

        Map<String, Object> erManFile = getErManFile();
        if (ObjectUtils.isEmpty(erManFile)) {
            this.getView().setVisible(Boolean.FALSE, "personcard", "businesspanelap");
            this.getView().setVisible(Boolean.TRUE, "placeholderflexpanelap");
            return erManFile;
        }
        this.getView().setVisible(Boolean.TRUE, "businesspanelap");
        this.getView().setVisible(Boolean.FALSE, "placeholderflexpanelap");
        String positionType = (String)this.getModel().getValue("positiontype");
        this.getView().setVisible(HRStringUtils.equals(positionType, "1"), "position");
        this.getView().setVisible(HRStringUtils.equals(positionType, "0"), "stdposition");
        // 公共方法赋值兼职人员信息
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        ParttimeUtils.showPersonCard(erManFile, this.getView());
        // In view status the embedded card form is not opened and the personcard container's
        // visibility is left as it was.
        if (!HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            this.getView().setVisible(Boolean.TRUE, "personcard");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hdm_partpersoncard");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey("personcard");
            showParameter.setCustomParam("erManfile", erManFile);
            this.getView().showForm(showParameter);
        }
        setPrimaryLeaderInfo(erManFile, "superiorinfo", "psuperior");
        setPrimaryLeaderInfo(erManFile, "chargeinfo", "porgleader");
        return erManFile;
    }

    /**
     * 设置主任职信息直接上级上级主管
     *
     * @param erManfile
     * @param superiorInfoKey 直接上级/上级
     * @param psuperior       psuperior/porgleader
     */
    private void setPrimaryLeaderInfo(Map<String, Object> erManfile, String superiorInfoKey, String psuperior) {

        List<Map<String, Object>> superiorInfoList = (List<Map<String, Object>>) erManfile.get(superiorInfoKey);
        LOGGER.info("psuperior:{},superiorInfoList:{}", psuperior, superiorInfoList);
        if (CollectionUtils.isEmpty(superiorInfoList)) {
            getModel().setValue(psuperior, null);
            return;
        }
        Long[] superiorIds = superiorInfoList.stream().map(superiorinfo -> superiorinfo.get("id"))
                .toArray(Long[]::new);
        LOGGER.info("psuperior:{},superiorIds:{}", psuperior, superiorIds);

        getModel().setValue(psuperior, superiorIds);
    }

    /**
     * 获取兼职人员
     *
     * @return
     */
    private Map<String, Object> getErManFile() {

        Object partPerson = this.getModel().getValue("partperson");
        if (null == partPerson) {
            return Collections.EMPTY_MAP;
        }
        Long ermanFiledId = (Long) ((DynamicObject) partPerson).getPkValue();
        return HRServiceUtil.getErManFileById(ermanFiledId);
    }

    /**
     * 校验必录项是否为空
     *
     * @return
     */
    private boolean calculateMissedMustInputFiled(DynamicObject partBill) {

        String posType = partBill.getString("apositiontype");
        Object position = partBill.get("aposition");
        Object job = partBill.get("bjob");
        if (null == position && PosTypeEnum.POS.getCode().equals(posType)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请按要求填写“兼职岗位”。", "ParttimeApplyBillEdit_14", "hr-hdm-formplugin"));
            return true;
        }
        if (job == null && PosTypeEnum.JOB.getCode().equals(posType)) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请按要求填写“兼职职位”。", "ParttimeApplyBillEdit_15", "hr-hdm-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 兼/转调单显示工具栏
     */
    private void setBillBarShow() {

        final IFormView view = getView();
        final IDataModel model = view.getModel();
        String billStatus = (String)model.getValue("billstatus");
        if (HRStringUtils.isEmpty(billStatus)) {
            // 单据状态为空时,不显示状态栏
            view.setVisible(Boolean.FALSE, FLEX_STATUS);
            return;
        }
        // 单据状态不为空时,显示状态栏
        view.setVisible(Boolean.TRUE, FLEX_STATUS);
        // 兼职编辑页状态栏处理，获取审批状态控件
        final Label lblAuditStatus = (Label) view.getControl("lblauditstatus");
        // 获取审核状态
        ParttimeStatusHandler statusStr = ParttimeStatusHandler.getInstance(billStatus);
        if (statusStr != null) {
            // 获取审批状态描述
            lblAuditStatus.setText(statusStr.localString());
        }

        // 单据状态为B/C/D/G且兼职状态为0时,才显示中止按钮
        String partTimeStatus = (String)this.getModel().getValue("parttimestatus");
        Set<String> status =
                Arrays.stream(new String[] {"B", "C", "D", "G"}).collect(Collectors.toSet());
        Boolean showBarDiscard = status.contains(billStatus) && HRStringUtils.equals(partTimeStatus, "0");
        view.setVisible(showBarDiscard, "bar_discard");
        // 单据状态为C且不存在工作流
        boolean isExistWorkFlow =
                HRStringUtils.equals(billStatus, "C") && !(Boolean)this.getModel().getValue("isexistsworkflow");

        boolean notShowWfPanel =
                HRStringUtils.equals(view.getParentView().getEntityId(), "wf_approvalpage_bac")
                        || HRStringUtils.equals(billStatus, "A") || isExistWorkFlow;
        view.setVisible(!notShowWfPanel, "rightmainpanel");

    }

    /**
     * 兼职行政组织变化时，若兼职类型是：标准岗位或者职位，且与主任职相同，需清除与主任职相同的兼职标准岗位或职位
     */
    private void cleanPartJobOrStandardPosition(long adminOrgBoId) {

        String posType = (String) this.getModel().getValue("positiontype");
        String partPosType = (String) this.getModel().getValue("apositiontype");
        // 兼职类型不是岗位时
        if (!PosTypeEnum.POS.getCode().equals(partPosType)) {
            // 校验：兼职申请单的兼职类型=主任职兼职类型
            if (posType.equals(partPosType)) {
                // 兼职行政组织=主任职行政组织时才处理
                DynamicObject mainAdminOrg = (DynamicObject) this.getModel().getValue("adminorg");
                if (mainAdminOrg == null) {
                    return;
                }
                if (mainAdminOrg.get("boid").equals(adminOrgBoId)) {
                    // 兼职类型=标准岗位时,同时兼职标准岗位=主任职标准岗位时清空兼职标准岗位
                    if (PosTypeEnum.STD_POS.getCode().equals(partPosType)) {
                        DynamicObject mainStandardPosition = (DynamicObject) this.getModel().getValue("stdposition");
                        DynamicObject partStandardPosition = (DynamicObject) this.getModel().getValue("astdposition");
                        if (mainStandardPosition == null || partStandardPosition == null) {
                            return;
                        }
                        if (mainStandardPosition.get("boid")
                                .equals(partStandardPosition.get("boid"))) {
                            this.getModel().setValue("astdposition", null);
                        }
                    }
                    // 兼职类型=职位时,同时兼职职位=主任职职位时清空兼职职位
                    if (PosTypeEnum.JOB.getCode().equals(partPosType)) {
                        DynamicObject mainJob = (DynamicObject) this.getModel().getValue("job");
                        DynamicObject partJob = (DynamicObject) this.getModel().getValue("bjob");
                        if (mainJob == null || partJob == null) {
                            return;
                        }
                        if (partJob.get("boid")
                                .equals(mainJob.get("boid"))) {
                            this.getModel().setValue("bjob", null);
                        }
                    }
                }
            }
        }
    }

    /**
     * 兼职行政组织变化后，带出或清空兼职公司、所属行政组织、城市、HRBU、兼职岗位、兼职标准岗位及直接上级
     */
    private void adminOrgChange(ChangeData changeData) {

        DynamicObject adminOrg = (DynamicObject) changeData.getNewValue();
        if (adminOrg == null) {
            List<String> filedList = Arrays
                    .asList("aposition", "acompany", "affiliateadminorg", "hrbu", "aadminorgleader",
                            "asuperior","astdposition", "aworkrole");
            filedList.forEach(temp -> this.getModel().setValue(temp, null));
            return;
        }
        long boId = adminOrg.getLong("boid");
        // 清除兼职职位/标准岗位
        cleanPartJobOrStandardPosition(boId);
        long cityId = HRDyObjectPropUtil.getId((DynamicObject) adminOrg.get("city"));
        // An id of 0 is written as null, so the field stays empty rather than holding id 0.
        this.getModel().setValue("acity", cityId != 0L ? cityId : null);

        Long adminOrgId = HRDyObjectPropUtil.getId(adminOrg);
        this.getModel().setValue("affiliateadminorg", adminOrgId != 0L ? adminOrgId : null);

        Map<String, Map<String, Object>> orgInfo =
                HRServiceUtil.adminOrgInfoQuery(Collections.singletonList(adminOrgId));
        if (!ObjectUtils.isEmpty(orgInfo)) {
            // The query result is keyed by the org id as a string.
            Map<String, Object> map = orgInfo.get(String.valueOf(adminOrgId));
            Object companyId = map.get("belongcompany");
            this.getModel().setValue("acompany", !ObjectUtils.isEmpty(companyId) ? companyId : null);
        }
        List<Map<String, Long>> result =
                HRServiceUtil.getHrBuByBusinessType(Collections.singletonList(adminOrgId));
        if (!ObjectUtils.isEmpty(result)) {
            // Only the first HRBU returned for the org is used.
            long hrBuId = result.get(0).get("hrBuId");
            this.getModel().setValue("hrbu", hrBuId);
        }

        //选择了另一个行政组织，兼职岗位就非法了。因此需要置空清除
        if (!ObjectUtils.isEmpty(changeData.getOldValue())) {
            this.getModel().setValue("aposition", null);
            this.getModel().setValue("astdposition", null);
        }

        // 按兼职行政组织设置直接上级
        setAdminOrgLeader(adminOrg);

    }

    /**
     * Skips a null org and the position type "1"; for other types the superior is recomputed from
     * the whole bill.
     */
    private void setAdminOrgLeader(DynamicObject adminOrg) {
        if(adminOrg==null){
            return;
        }
        //职位类型为岗位时： 不设置直接上级
        String aPositionType = (String) this.getModel().getValue("apositiontype");
        boolean isPositionFlag = HRStringUtils.equals(aPositionType, "1");
        if (isPositionFlag){
            return;
        }
        setSuperiorValue(this.getModel().getDataEntity());
    }


    /**
     * Always clears asuperior and bjob first; with a position chosen, the job version valid at the
     * effect date is looked up by the position's boid, and then the admin org, work role and
     * superior follow from the position.
     */
    private void positionChange() {
        DynamicObject positionObject = (DynamicObject) this.getModel().getValue("aposition");
        this.getModel().setValue("asuperior", null);
        if(ObjectUtils.isEmpty(positionObject)){
            // 岗位为空，清空职位字段
            this.getModel().setValue("bjob", null);
            return;
        }
        this.getModel().setValue("bjob", null);
        // 设置兼职职位
        Date effectDate = this.getModel().getDataEntity().getDate("effectdate");
        Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfPosition(positionObject.getLong("boid"), effectDate);
        getModel().setValue("bjob", map.get("jobVid"));

        // 给行政组织和直接上级进行赋值
        DynamicObject dataEntity = this.getModel().getDataEntity();
        setAdminOrgAndSuperior(dataEntity);

    }

    /**
     * 设置行政组织和直接上级字段值
     * @param dataEntity
     */
    private  void setAdminOrgAndSuperior(DynamicObject dataEntity){
        // 设置兼职行政组织
        DynamicObject positionDyn = dataEntity.getDynamicObject("aposition");
        long adminOrgId = HRDyObjectPropUtil.getId(positionDyn.getDynamicObject("adminorg"));
        this.getModel().setValue("aadminorg", adminOrgId);

        //岗位匹配的角色属性值赋值
        Long roleId = positionDyn.getLong("workrole.id");
        LOGGER.info("workrole id: {0}", roleId);
        this.getModel().setValue("aworkrole", roleId);

        // 设置兼职直接上级
        setSuperiorValue(dataEntity);
    }

    /**
     * 按直接上级规则带出兼职直接上级，支持多个直接上级
     */
    private void setSuperiorValue(DynamicObject dataEntity) {
        try{
            // 生成临时id，用于关联查询入参与返回的直接上级
            long dummyId = ORM.create().genLongId("hrpi_person");
            Map<DynamicObject, Long> dynVsIdMap = Maps.newLinkedHashMapWithExpectedSize(1);
            dynVsIdMap.put(dataEntity, dummyId);
            List<Map<String, Object>> infInParamList =
                    DirectLeaderHelper.buildParamMap(new DynamicObject[] {dataEntity}, dynVsIdMap);
            Map<Long, List<Map<String, Object>>> idVsLeaderListMap =
                    IParttimeBillService.getInstance().getLeaderByRuleFromHRPI(infInParamList);
            List<Map<String, Object>> leaderList =
                    idVsLeaderListMap.getOrDefault(dummyId, Lists.newArrayListWithExpectedSize(0));
            LOGGER.info("leaderList id: {}", leaderList);
            if (leaderList.size()>0) {
                List<Long> personIdList = leaderList.stream().filter(map -> Objects.nonNull(map.get("person.id")))
                        .map(map -> ((Long)map.get("person.id"))).collect(Collectors.toList());
                if(Objects.nonNull(personIdList)){
                    //直接上级支持多个，需要批量设置值
                    getModel().setValue("asuperior",personIdList.toArray());
                }
            } else {
                this.getModel().setValue("asuperior", null);
            }
        }catch(Exception exception){
            LOGGER.error("获取直接上级失败：", exception);
        }
    }
    

    /**
     * Clears bjob, then writes the job id held on the chosen standard position; unlike
     * positionChange, no version lookup by effect date is made.
     */
    private void stdPositionChange() {
        DynamicObject stdPositionObject = (DynamicObject) this.getModel()
                .getValue("astdposition");
        if(ObjectUtils.isEmpty(stdPositionObject)){
            // 兼职标准岗位为空，清空兼职职位字段
            this.getModel().setValue("bjob", null);
            return;
        }
        this.getModel().setValue("bjob", null);
        // 携带其兼职职位信息
        long jobId = stdPositionObject.getLong("job.id");
        this.getModel().setValue("bjob", jobId);
    }

    /**
     * Ignores a cleared date. Otherwise it loads the entry start date as effectDateValidate does,
     * realigns the chosen position, standard position and job to the versions valid at the new
     * date, then shows an error when the date is before entry or a tip when it is before today.
     * Both are notifications only; blocking happens in effectDateValidate during save or submit.
     */
    private void effectDateChange(ChangeData[] changeDataArray, String propertyName) {
        if (changeDataArray[0].getNewValue() == null) {
            return;
        }
        Date effectDate = (Date) this.getModel().getValue(propertyName);
        // 如果早于当前系统日期，则弹出提示：兼职开始日期早于当前日期，请再次确认
        Date now = HRDateTimeUtils.truncateDate(new Date());
        // 获取任职组织入职日期
        String startDateTime = this.getPageCache().get(CACHE_STARTDATE);
        // 如果缓存中入职日期为空，则重取
        if(HRStringUtils.isEmpty(startDateTime)){
            // 获取兼职人员
            long employeeId = this.getModel().getDataEntity().getLong("partperson.employee.id");
            Map<String, Object> empentrel = IParttimePersonService.getInstance().getEmpentrel(employeeId);
            if(empentrel != null){
                Date startDate = (Date) empentrel.get("startdate");
                startDateTime = String.valueOf(startDate.getTime());
                this.getPageCache().put(CACHE_STARTDATE, startDateTime);
            }
        }
        // 当修改生效日期时，判断生效日期与已选岗位的生效日期和失效日期，如果不在范围内，修改为与生效日期处于同一时间区域的版本
        judgeEffectDateWithHis();
        if(!HRStringUtils.isEmpty(startDateTime) && HRDateTimeUtils.dayAfter(new Date(Long.parseLong(startDateTime)),
                effectDate)){
            String startDate = HRDateTimeUtils.format(new Date(Long.parseLong(startDateTime)), "yyyy-MM-dd");
            this.getView().showErrorNotification(ResManager.loadKDString("兼职开始日期不可早于入职日期({0})", "ParttimeApplyBillEdit_0", "hr-hdm-formplugin", startDate));
        }else if (HRDateTimeUtils.dayAfter(now, effectDate)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("兼职开始日期早于当前日期，请再次确认", "ParttimeApplyBillEdit_1", "hr-hdm-formplugin"));
        }
    }

    /**
     * Excludes the main position only when the main type is position, limits to the part-time
     * admin org when one is chosen, and adds the validity bounds for the effect date or today; the
     * filters are appended or set as in the other filter methods.
     */
    private void filterPosition(BeforeF7SelectEvent evt, List<QFilter> customQFilters) {
        DynamicObject primaryPosition = (DynamicObject) this.getModel()
                .getValue("position");
        String posType = (String) this.getModel().getValue("positiontype");
        List<QFilter> filters = new ArrayList<>();
        // 主任职类型为岗位时，排除主任职岗位
        if (primaryPosition != null && PosTypeEnum.POS.getCode().equals(posType)) {
            filters.add(new QFilter("boid", "!=",
                    primaryPosition.get("boid")));
        }
        DynamicObject adminOrg = (DynamicObject) this.getModel().getValue("aadminorg");
        // 按兼职行政组织过滤
        if (adminOrg != null) {
            filters.add(new QFilter("adminorg", "=", adminOrg.getPkValue()));
        }
        Date effectDate = (Date) this.getModel().getValue("effectdate");
        // 以生效日期作为有效期查询“岗位”，未填时取当前日期
        Date filterDate = HRObjectUtils.isEmpty(effectDate) ? new Date() : effectDate;
        List<QFilter> qFilters = buildFilterDate(filterDate);
        if (qFilters.size() > 0) {
            filters.addAll(qFilters);
        }
        if (null == customQFilters) {
            evt.setCustomQFilters(filters);
        } else {
            evt.getCustomQFilters().addAll(filters);
        }
        // 自定义参数，展示生效日期的值
        evt.getFormShowParameter().getCustomParams().put(IS_SHOW_EFFECT_DATE_CONTROL, Boolean.TRUE);
        evt.getFormShowParameter().getCustomParams().put("effectdate", filterDate);
    }

    /**
     * 设置兼职人员基本信息、组织信息（主任职信息）
     *
     * @param partPerson
     */
    private void setPersonFieldsValue(DynamicObject partPerson, Map<String, Object> erManFile) {
        if (partPerson == null) {
            this.setPartTimeInfoNull();
            return;
        }
        IDataModel model = this.getModel();
        // 人员档案为空或许可校验不通过时不回带
        if (ObjectUtils.isEmpty(erManFile) || !this.validateLicense(erManFile)) {
            return;
        }
        long empposorgrelId = partPerson.getLong("empposrel.id");
        if (empposorgrelId == 0) {
            this.setPartTimeInfoNull();
            return;
        }
        model.setValue("company", erManFile.get("company_id"));
        model.setValue("adminorg", erManFile.get("adminorg_id"));
        Object positionId = erManFile.get("position_id");
        Object stdPositionId = erManFile.get("stdposition_id");
        model.setValue("stdposition", stdPositionId);
        model.setValue("position", positionId);
        model.setValue("job", erManFile.get("job_id"));
        model.setValue("positiontype", erManFile.get("apositiontype"));

        // 先隐藏主任职职位、岗位、标准岗位，再按职位类型显示
        this.getView().setVisible(Boolean.FALSE,"job","position","stdposition");
        // Only the main field named for the file's position type stays visible.
        this.getView().setVisible(Boolean.TRUE, PosTypeEnum.getFiledName((String)erManFile.get("apositiontype")));

        model.setValue("primarycity", erManFile.get("location_id"));

        Date startDate = (Date) erManFile.get("startdate");
        // Caching here lets effectDateValidate and effectDateChange skip their own lookup of the
        // start date.
        getPageCache().put(CACHE_STARTDATE, String.valueOf(startDate.getTime()));

        model.setValue("blaborreltype", erManFile.get("laborreltype_id"));
        model.setValue("blaborrelstatus", erManFile.get("laborrelstatus_id"));
        model.setValue("primaryhrbu", erManFile.get("org_id"));
        model.setValue("primaryaftadminorg", erManFile.get("affiliateadminorg_id"));
        model.setValue("primaryempgroup", erManFile.get("empgroup_id"));
        model.setValue("person", erManFile.get("person_id"));
        model.setValue("primaryemployee", erManFile.get("employee_id"));
        model.setValue("primarydepemp", erManFile.get("depemp_id"));
        model.setValue("primarycmpemp", erManFile.get("cmpemp_id"));
        model.setValue("pcmpemp", erManFile.get("managingscope_id"));
    }

    /**
     * 校验兼职人员的业务许可
     *
     * @param erManFile
     * @return boolean
     */
    private boolean validateLicense(Map<String, Object> erManFile) {
        String businessMsg = ResManager.loadKDString("兼职", "ParttimeApplyBillEdit_10",
                "hr-hdm-formplugin");
        String validateMsg = HRCertValidateServiceHelper.getValidataMsg(
                (Long)erManFile.get("person_id"), businessMsg);
        if (HRStringUtils.isNotEmpty(validateMsg)) {
            this.getView().showErrorNotification(validateMsg);
            this.setPartTimeInfoNull();
            return false;
        }
        return true;
    }

    /**
     * Clears the chosen person and the main-post and leader fields; the part-time fields are reset
     * separately by clearPartInfo.
     */
    private void setPartTimeInfoNull() {
        IDataModel model = this.getModel();
        model.setValue("partperson", null);
        model.setValue("company", null);
        model.setValue("adminorg", null);
        model.setValue("position", null);
        model.setValue("job", null);
        model.setValue("bjob", null);
        model.setValue("bjobscm", null);
        model.setValue("primarycity", null);
        model.setValue("blaborreltype", null);
        model.setValue("blaborrelstatus", null);
        model.setValue("primarydepemp", null);
        model.setValue("pcmpemp", null);
        model.setValue("primarycmpemp", null);
        model.setValue("primaryemployee", null);
        model.setValue("person", null);
        model.setValue("primaryhrbu", null);
        model.setValue("primaryaftadminorg", null);
        model.setValue("primaryempgroup", null);
        model.setValue("psuperior", null);
        model.setValue("porgleader", null);
    }

    /**
     * 单据流转前单据编号赋值
     */
    private void setBarCode() {
        // Only an empty barcode is generated, so reopening a bill keeps its number; the number
        // comes from the generator for today's date with the bill number's prefix.
        String barCode = (String) this.getModel().getValue("barcode");
        if (HRStringUtils.isEmpty(barCode)) {
            String billNo = (String) this.getModel().getValue("billno");
            // 取billNo中第一个“-”之前的部分作为前缀,例如billno为HRPT-20231029-000012,前缀为HRPT
            String prefix = billNo.substring(0, billNo.indexOf('-'));
            // 获取单据编号
            barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), prefix);
            this.getModel().setValue("barcode", barCode);
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {

        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        if (formshowParameter == null) {
            // 最终展示所用的参数对象
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        Map<String, Object> erManFile = getErManFile();
        for (String businessKey : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(businessKey)) {
                Map<String, Object> leaderMap = ((List<Map<String, Object>>) erManFile
                        .get(String.format(Locale.ROOT, "%sinfo", businessKey))).get(0);
                formshowParameter.setCustomParam("id",
                        String.valueOf(leaderMap.get("id")));
                formshowParameter.setCustomParam("name",
                        String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number",
                        String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {}

    /**
     * Looks up the image "<key>image" and registers this plugin only if the form has it.
     */
    private void addTipsListener(String key) {
        IFormView formView = getView();
        Image image = (Image)formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }
}
