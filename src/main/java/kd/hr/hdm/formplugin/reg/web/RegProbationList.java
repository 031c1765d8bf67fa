/*
 * Backs the list page for employees in their probation period. setFilter narrows every query to
 * current, valid, primary-position records of employees on probation. It also widens any filter on
 * status code 1010 so that it matches blank values too. beforePackageData fills each page's rows
 * with ask and exam results, the probation length with its unit name, default status codes and a
 * default avatar, and packageData then shows those texts as they are. The ask, exam and apply
 * operations first set the "hr" route key on entity metadata in beforeDoOperation. After they
 * succeed, afterDoOperation opens follow-up forms, whose results come back through closedCallBack.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegResultEnum;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 试用期人员查询页面的列表插件
 */
public class RegProbationList extends QueryListPlugin {

    /**
     * regAskOrExam compares its argument only with PAGE_HDM_TOREGASK, so any other page id,
     * including this exam id, is handled as the exam path.
     */
    private static final String PAGE_HDM_TOREGASK = "hdm_toregask";
    private static final String PAGE_HDM_TOREGEXAM = "hdm_toregexam";

    /**
     * Written into empty status fields by setDefaultValue, while wrapStatusQFilter matches the
     * literal "1010". The two must change together, or rows shown with the default status would
     * stop matching a filter on it.
     */
    private static final String DEFAULT_STATUS = "1010";

    @Override
    public void setFilter(SetFilterEvent e) {
        // super runs first so the user's filters are already in the list when they are rewritten
        // and when the fixed conditions are appended below.
        super.setFilter(e);
        List<QFilter> filters = e.getQFilters();
        // Only the incoming filters are walked, because the fixed conditions are added after this
        // loop; nested filters are handled inside wrapStatusQFilter.
        for (int i = 0; i < filters.size(); i++) {
            QFilter filter = filters.get(i);
            wrapStatusQFilter(filter);
        }

        //默认查询在职状态的数据
        QFilter statusFilter = new QFilter("businessstatus", "=", "1");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        //仅查询试用期人员
        QFilter isProbationFilter = new QFilter("hdm_empentrel.isprobation", "=", "1");
        //加载在职(员工类型)或离职人员(预离职人员)
        QFilter fileTypeFilter = new QFilter("filetype.erfiletypeassign", "in",
        		new Long[]{LabRelConstants.FILE_TYPE_EMP, LabRelConstants.FILE_TYPE_QUIT});
        //默认显示主任职
        QFilter isPrimaryFilterand = new QFilter("hdm_empposorgrel.isprimary", "=", "1");

        // Each joined relation carries its own current-version flag. Filtering every one of them
        // keeps one row per employee instead of one row per stored version of a relation.
        QFilter isCurrentVersionFilter1 = new QFilter("iscurrentversion", "=", "1");
        QFilter isCurrentVersionFilter2 = new QFilter("hdm_empentrel.iscurrentversion", "=", "1");
        QFilter isCurrentVersionFilter3 = new QFilter("hdm_empposorgrel.iscurrentversion", "=", "1");
        QFilter isCurrentVersionFilter4 = new QFilter("hdm_trialperiod.iscurrentversion", "=", "1");

        QFilter datastatusFilter1 = new QFilter("hdm_trialperiod.datastatus", "=", "1");
        QFilter datastatusFilter2 = new QFilter("hdm_empposorgrel.datastatus", "=", "1");

        e.getQFilters().add(statusFilter);
        e.getQFilters().add(datastatusFilter);
        e.getQFilters().add(isProbationFilter);
        e.getQFilters().add(fileTypeFilter);
        e.getQFilters().add(isPrimaryFilterand);
        e.getQFilters().add(isCurrentVersionFilter1);
        e.getQFilters().add(isCurrentVersionFilter2);
        e.getQFilters().add(isCurrentVersionFilter3);
        e.getQFilters().add(isCurrentVersionFilter4);
        e.getQFilters().add(datastatusFilter1);
        e.getQFilters().add(datastatusFilter2);

        ListView view = ((ListView) this.getView());
        // The "hr" route key is set on the cached metadata of the query entity and the file entity
        // before the list query runs. beforeQueryOfExport and beforeDoOperation repeat this for
        // their own queries.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hdm_probationquery");
        dataEntityType.setDBRouteKey("hr");

        MainEntityType ermanfile = EntityMetadataCache.getDataEntityType("hdm_ermanfile");
        ermanfile.setDBRouteKey("hr");
        ListShowParameter formShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // The opener may pass org and admin-org id lists as custom parameters. A missing or empty
        // list adds no condition, so the scope is then set only by the filters above.
        List<String> orgList = (List) formShowParameter.getCustomParam("orgQFilter");
        List<String> adminList = (List) formShowParameter.getCustomParam("adminQFilter");
        if (CollectionUtils.isNotEmpty(adminList)) {
            QFilter adminFilter = new QFilter("affiliateadminorg.id", "in", adminList);
            e.getQFilters().add(adminFilter);
        }
        if (CollectionUtils.isNotEmpty(orgList)) {
            QFilter orgFilter = new QFilter("org.id", "in", orgList);
            e.getQFilters().add(orgFilter);
        }
        // 按转正状态、预计转正日期排序
        e.setOrderBy("hdm_trialperiod.regstatus,hdm_trialperiod.preregulardate,hdm_trialperiod.id asc");
    }

    /**
     * 处理状态字段的筛选条件
     *
     */
    private void wrapStatusQFilter(QFilter filter) {

        // Only the three status properties are rewritten. A selected 1010 is made to also match
        // the empty string and a single space, which rows that have never started the process can
        // hold.
        String prop = filter.getProperty();
        if (StringUtils.equals(prop, "hdm_trialperiod.regstatus")
                || StringUtils.equals(prop, "hdm_trialperiod.askstatus")
                || StringUtils.equals(prop, "hdm_trialperiod.examstatus")) {
            Object value = filter.getValue();
            // The list is copied before it is changed. Entries are appended while the loop runs,
            // but the appended "" and " " never equal "1010", so the loop ends. For example,
            // ["1010","1030"] becomes ["1010","1030",""," "].
            if (value instanceof List) {
                // 若含待提交, 认为包含空值
                List<String> valueList = new ArrayList<>((List<String>) value);
                for (int k = 0; k < valueList.size(); k++) {
                    if (HRObjectUtils.equals("1010", valueList.get(k))) {
                        valueList.add("");
                        valueList.add(" ");
                    }
                }
                filter.__setValue(valueList);
            } else if (value instanceof String) {
                String status = (String) value;
                if (StringUtils.equals("1010", status)) {
                    List<String> valueList = Arrays.asList(status, "", " ");
                    filter.__setCP("in");
                    filter.__setValue(valueList);
                }
            }
        }

        // Compound and/or filters keep their parts as nests, so the method recurses to rewrite
        // status conditions at any depth.
        List<QFilter.QFilterNest> nests = filter.getNests(true);
        if (CollectionUtils.isNotEmpty(nests)) {
            for (QFilter.QFilterNest nest : nests) {
                wrapStatusQFilter(nest.getFilter());
            }
        }
    }

    /**
     * Export runs its own query over the file entity and the three joined relation entities, so
     * the "hr" route key is set on each of them here.
     */
    public void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
        MainEntityType ermanfile = EntityMetadataCache.getDataEntityType("hdm_ermanfile");
        ermanfile.setDBRouteKey("hr");
        MainEntityType empentrel = EntityMetadataCache.getDataEntityType("hdm_empentrel");
        empentrel.setDBRouteKey("hr");
        MainEntityType empposorgrel = EntityMetadataCache.getDataEntityType("hdm_empposorgrel");
        empposorgrel.setDBRouteKey("hr");
        MainEntityType trialperiod = EntityMetadataCache.getDataEntityType("hdm_trialperiod");
        trialperiod.setDBRouteKey("hr");
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        List<IListColumn> columns = args.getListColumns();
        // The avatar and name columns are marked fixed; every other column keeps its default
        // layout.
        for (IListColumn column : columns) {
            String key = column.getListFieldKey();
            if (StringUtils.equals(key, "person.headsculpture") || StringUtils.equals(key, "name")) {
                // 设置头像列 / 姓名列为固定列
                column.setFixed(true);
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldKey = args.getHyperLinkClickEvent().getFieldName();
        // The default hyperlink handling is cancelled for every field, so links on fields other
        // than name do nothing.
        args.setCancel(true);

        if (StringUtils.equals("name", fieldKey)) {
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            // 获取当前超链接所在行的参数
            Map<String, Object> customParams = RegularBaseUtils.getFocusRowId((Long) billList.getFocusRowPkId());

            // 打开试用期信息单
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hdm_personregview");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

            String name = (String)customParams.get("person_name");
            // The %s placeholder in the localized caption is filled with the person's name.
            String caption = ResManager.loadKDString("试用期信息单 - %s", "RegProbationList_0", "hr-hdm-formplugin", name);
            formShowParameter.setCaption(caption);
            formShowParameter.setCustomParams(customParams);
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // A null source ends processing. Only the ask, exam and apply operations need the route
        // keys set before the operation runs; afterDoOperation then acts on the same three keys.
        AbstractOperate operate = ((AbstractOperate) args.getSource());
        if (Objects.isNull(operate)) {
            return;
        }
        switch (operate.getOperateKey()) {
            case "btnregularask":
            case "regexam":
            case "regapply":{
                MainEntityType ermanfile = EntityMetadataCache.getDataEntityType("hdm_ermanfile");
                ermanfile.setDBRouteKey("hr");
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hdm_probationquery");
                dataEntityType.setDBRouteKey("hr");
                break;
            }
            default:
        }

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Follow-up forms open only when the operation returned a successful result; a null or
        // failed result leaves the list unchanged.
        if(result != null && result.isSuccess()) {
            switch (operateKey) {
                case "btnregularask": { //发起转正询问
                    regAskOrExam(PAGE_HDM_TOREGASK);

                    break;
                }
                case "regexam": { //发起转正考评
                    regAskOrExam(PAGE_HDM_TOREGEXAM);

                    break;
                }
                case "regapply": {
                    // 转正申请
                    RegularBaseUtils.batchRegApply(this);
                    break;
                }
                default:
            }
        }
    }

    /**
     * @desc 转正询问和转正考评
     * @param page 页面ID 转正询问(hdm_toregask) 转正考评(hdm_toregexam)
     */
    private void regAskOrExam(String page) {

        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // The selected primary keys are used as file ids. Exactly one row must be selected: none
        // and several each give their own error and return early.
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();

        boolean isAskPage = HRStringUtils.equals(page, PAGE_HDM_TOREGASK);
        if (selectedRowIds.length == 0) {
            String meaasge = ResManager.loadKDString("请选择要执行的数据", "RegProbationList_2", "hr-hdm-formplugin");
            getView().showErrorNotification(meaasge);
            return;
        }
        if (selectedRowIds.length > 1) {
            String message = isAskPage
                    ? ResManager.loadKDString("仅能为单个试用人员发起转正询问", "RegProbationList_4", "hr-hdm-formplugin")
                    : ResManager.loadKDString("仅能为单个试用人员发起转正考评", "RegProbationList_3", "hr-hdm-formplugin");
            getView().showErrorNotification(message);
            return;
        }
        // 试用期人员档案id
        List<Long> erManFileIdList = new ArrayList<>();
        erManFileIdList.add((Long) selectedRowIds[0]);
        // 获取档案卡片信息
        List<Map<String, Object>> ermanfileList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService(
                "hspm",
                "IHSPMService",
                "getCardFields",
                new Object[]{erManFileIdList});
        Map<String, Object> erManFile = ermanfileList.get(0);
        Long employee = (Long)erManFile.get("employee_id");
        Long person = (Long)erManFile.get("person_id");
        
        String formId = isAskPage ? "hdm_askperson" : "hdm_examperson";
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee", employee);
        showParameter.setCustomParam("person", person);
        showParameter.setCustomParam("ermanfile", selectedRowIds[0]);
        showParameter.setCustomParam("superior", erManFile.get("superiorinfo"));

        //查询该员工导师
        List<Map<String, Object>> tutorList = (List<Map<String, Object>>)(HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{Collections.singletonList(employee),
                        "tutor.name,tutor.headsculpture,tutor_id", "hrpi_emptutor"}));

        List<Map<String, Object>> filterTutor = tutorList.stream()
                .filter(item -> ((Long)item.get("tutor_id")) != 0)
                .collect(Collectors.toList());

        showParameter.setCustomParam("tutor", filterTutor);
        // The close callback's action id is the dialog's form id, which closedCallBack switches
        // on.
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        showParameter.setHasRight(true);

        // The status check runs after the parameters are built and just before showing the form.
        // Any status other than 1040 or 1050, including null or empty, lets the dialog open; those
        // two show an error instead.
        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employee);
        //转正状态为1040或1050时不可发起
        if (!HRStringUtils.equals("1040", regStatus) &&
                !HRStringUtils.equals("1050", regStatus)) {
            getView().showForm(showParameter);
        } else {
            String errorMessage = isAskPage
                    ? ResManager.loadKDString("只可对转正状态为待转正/转正流程中/转正待生效的员工发起转正问询",
                    "RegProbationList_7", "hr-hdm-formplugin")
                    : ResManager.loadKDString("只可对转正状态为待转正/转正流程中/转正待生效的员工发起转正考评",
                    "RegProbationList_8", "hr-hdm-formplugin");
            getView().showErrorNotification(errorMessage);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        switch (closedCallBackEvent.getActionId()) {
            case "hdm_askperson":
            case "hdm_examperson": {
                // The dialog returns a Boolean; only true shows the success notice, and null or
                // false shows nothing.
                Boolean isSuccess = (Boolean)closedCallBackEvent.getReturnData();
                if (isSuccess != null && isSuccess) {
                    getView().showSuccessNotification(ResManager.loadKDString("发送成功", "RegProbationList_13", "hr-hdm-formplugin"));
                }
                break;
            }
            case "hdm_batchregmulconfirm": {
                // 判断成功的数据是否大于1
                Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
                // With no return data, or a success count of 0, nothing further happens.
                if (returnData == null) {
                    return;
                }
                int successNum = (int)returnData.get("successNum");
                if (successNum == 0) {
                    return;
                }
                // With two or more successes, the whole return map is passed to the batch bill
                // page. With exactly one, the file id is read from data[0].data.ermanfileMap.id
                // and the single application flow opens for that file.
                if (successNum > 1) {
                    String caption = ResManager.loadKDString("新增批量转正申请", "BatchRegList_4","hr-hdm-formplugin");
                    TransferPageUtil.showBillPage(this.getView(), "hdm_batchregbill", returnData,"",caption);
                } else {
                    JSONArray data = (JSONArray)returnData.get("data");
                    JSONObject jsonObject = (JSONObject)data.get(0);
                    JSONObject regInfo = (JSONObject)jsonObject.get("data");
                    JSONObject ermanfileMap = (JSONObject)regInfo.get("ermanfileMap");
                    long id = (long)ermanfileMap.get("id");
                    // 处理跳转页面
                    RegularBaseUtils.btnRegApply(this, id);
                }
                break;
            }
            default:
        }
    }

    public void packageData(PackageDataEvent e) {
        // These three keys are the string properties filled in beforePackageData. Their raw text
        // is set as the display value, and other columns keep their default formatting.
        AbstractColumnDesc columnDesc = ((AbstractColumnDesc)e.getSource());
        String key = columnDesc.getKey();
        switch (key) {
            case "probation":{
                String probation = e.getRowData().getString("probation");
                e.setFormatValue(probation);
                break;
            }
            case "askresult":{
                String askResult = e.getRowData().getString("askresult");
                e.setFormatValue(askResult);
                break;
            }
            case "examresult":{
                String examResult = e.getRowData().getString("examresult");
                e.setFormatValue(examResult);
                break;
            }
            default:
        }
    }

    public void afterExportFile(ExportFileEvent e) {
        // The four-digit month-day stamp from the current time becomes the suffix of the localized
        // export file name.
        String formatTime = HRDateTimeUtils.format(new Date(), "MMdd");
        e.setFileName(ResManager.loadKDString("引出列表_试用期人员_%s", "RegProbationList_9", "hr-hdm-formplugin", formatTime));
    }

    public void beforePackageData(BeforePackageDataEvent e) {
        // Runs once per page. Results are queried in bulk for the page's employees instead of once
        // per row.
        DynamicObjectCollection collection = e.getPageData();

        List<Long> employeeIdList = Lists.newArrayListWithExpectedSize(collection.size());
        collection.forEach(object -> employeeIdList.add(object.getLong("employee_id")));

        HRBaseServiceHelper askHelper = new HRBaseServiceHelper("hdm_regaskresult");
        // The same employee filter serves both result queries. Each map is keyed by person, and
        // when a person has several results the later one in the array overwrites the earlier.
        QFilter filter = new QFilter("bemployee", "in", employeeIdList);
        DynamicObject[] askResults = askHelper.query("person,askresult", new QFilter[]{filter});

        // askresult
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(askResults.length);
        for (int i = 0; i < askResults.length; i++) {
            resultMap.put(askResults[i].getLong("person"), askResults[i].getString("askresult"));
        }
        // examresult
        HRBaseServiceHelper examHelper = new HRBaseServiceHelper("hdm_regexamresult");
        DynamicObject[] examResults = examHelper.query("person,examresult", new QFilter[]{filter});

        Map<Long, String> examResultMap = Maps.newHashMapWithExpectedSize(examResults.length);
        for (int i = 0; i < examResults.length; i++) {
            examResultMap.put(examResults[i].getLong("person"), examResults[i].getString("examresult"));
        }

        // 约定一个通用的属性放置询问和考评的相关结果值
        registerCommonProp(collection);

        collection.forEach(object -> {
                    // Results are looked up by person_id, matching the person key of the maps
                    // built above rather than the employee id used in the query.
                    Long personId = object.getLong("person_id");
                    // 询问结果
                    object.set("askresult", RegResultEnum.getNameByNumber(resultMap.get(personId)));
                    // 考评结果
                    object.set("examresult", RegResultEnum.getNameByNumber(examResultMap.get(personId)));
                    // 试用期时长加上期限单位名称
                    String periodUnit = object.getString("hdm_trialperiod.probationunit");
                    // For example, a probation of 6 with its unit's name appended gives the single
                    // text shown in the probation column.
                    String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
                    String probation = object.getString("hdm_trialperiod.probation");
                    // 试用期时长需重新赋值
                    object.set("probation", probation + periodUnitName);
                    // 默认转正状态为待提交(此对象未发起转正该字段有可能没有值，需填入默认值)
                    setDefaultValue(object);
                    // 人员头像默认值
                    setDefaultHead(object);
                }
        );
    }

    private void setDefaultValue(DynamicObject object) {
        // Each of the three statuses is filled on its own, so a row can keep a stored
        // regularization status while its empty ask status receives the default.
        String regStatus = object.getString("hdm_trialperiod.regstatus");
        if (StringUtils.isEmpty(regStatus)) {
            object.set("hdm_trialperiod.regstatus", DEFAULT_STATUS);
        }
        String askStatus = object.getString("hdm_trialperiod.askstatus");
        if (StringUtils.isEmpty(askStatus)) {
            object.set("hdm_trialperiod.askstatus", DEFAULT_STATUS);
        }
        String examStatus = object.getString("hdm_trialperiod.examstatus");
        if (StringUtils.isEmpty(examStatus)) {
            object.set("hdm_trialperiod.examstatus", DEFAULT_STATUS);
        }
    }

    private void setDefaultHead(DynamicObject object) {
        // Only a loaded person with an empty avatar is changed. The default image key comes from
        // the picture property declared on the person reference type.
        DynamicObject person = object.getDynamicObject("person");
        // 头像为空时设置默认头像
        if (person != null && StringUtils.isEmpty(person.getString("headsculpture"))) {
            RefEntityType type = (RefEntityType) person.getDataEntityType();
            PictureProp prop = (PictureProp) type.findProperty("headsculpture");
            person.set("headsculpture", prop.getDefaultImgKey());
        }
    }

    private void registerCommonProp(DynamicObjectCollection collection) {
        // All rows share the collection's type, so registering once covers the whole page. The
        // null checks skip properties that are already registered, for example when the same type
        // serves a later page.
        DynamicObjectType type = collection.getDynamicObjectType();
        if (Objects.isNull(type.getProperty("askresult"))) {
            DynamicSimpleProperty ask = new DynamicSimpleProperty("askresult", String.class, "");
            type.registerSimpleProperty(ask);
        }
        if (Objects.isNull(type.getProperty("examresult"))) {
            DynamicSimpleProperty exam = new DynamicSimpleProperty("examresult", String.class, "");
            type.registerSimpleProperty(exam);
        }
        if (Objects.isNull(type.getProperty("probation"))) {
            DynamicSimpleProperty probation = new DynamicSimpleProperty("probation", String.class, "");
            type.registerSimpleProperty(probation);
        }
    }
}
