/*
 * Runs the part-time file list. setFilter keeps rows of the file types whose position category is
 * 1020 that are the current version and whose relation is either the latest record or effective.
 * For the end-part-time operation, beforeDoOperation loads the selected files, records a reason
 * for each one that is not effective, and picks one of three outcomes: an error, the
 * hdm_endparttime modal, or a confirmation dialog with per-row export data. It always cancels the
 * standard operation. Other hooks freeze identity columns, blank listed end dates, and refresh the
 * list when the end-part-time modal closes.
 */
package kd.hr.hdm.formplugin.parttime.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;
import kd.hr.hdm.common.parttime.constants.ParttimeErmanFileConstants;

/**
 * @Description 兼职档案列表界面
 */
public class PartTimeFileListPlugin extends QueryListPlugin {
    private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile";// 终止兼职回调
    private static final String KEY_ENDPARTTIME = "endparttime";// 终止兼职

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The file-type ids are queried again on every call, so the filter follows the current
        // erfiletype data.
        List<Long> filetypeIds = getFiletypeId();

        // 兼职档案类型
        QFilter filter = new QFilter("filetype", "in", filetypeIds);

        // 当前版本可见
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");

        // 最新记录或业务状态有效
        QFilter qFilter2 =
            new QFilter("hrpi_empposorgrel.islatestrecord", "=", "1").or("hrpi_empposorgrel.businessstatus", "=", "1");

        setFilterEvent.getQFilters().add(filter);
        setFilterEvent.getQFilters().add(qFilter);
        setFilterEvent.getQFilters().add(qFilter2);

        // Rows sort by businessstatus descending, then by start date with the newest first.
        setFilterEvent.setOrderBy("businessstatus desc,startdate desc");

    }

    /**
     * 获得兼职档案类型
     */
    private List<Long> getFiletypeId() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_erfiletype");
        QFilter q = new QFilter("postype.postcategory", "=", 1020L);// 人员范畴为 兼职
        DynamicObject[] dyns = helper.query(new QFilter[] {q});

        // Each matching file-type record adds its id to the list.
        return Arrays.stream(dyns).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        String operateKey = op.getOperateKey();
        // 终止兼职
        if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
            ListView listView = (ListView)this.getView();
            // Primary keys are returned in selection order.
            List<Long> selectPkIds = this.getListSelectedPkIds(listView);
            DynamicObject[] dynamicObjects =
                IParttimePersonService.getInstance().listErManFileByPkIds(selectPkIds);
            Map<Long, Object> failMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
            // 根据不同的校验结果装配不同的数据
            this.parseErManFileInfo(dynamicObjects, failMap);
            // This is the case where every selected id failed. With an empty selection, both sizes
            // are 0, so this branch also runs and shows the error. Example: 3 selected, 1 not
            // effective gives failMap size 1, which leads to the confirmation dialog.
            if (failMap.size() == selectPkIds.size()) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("当前档案已终止，请勿重复操作。", "PartTimeFileListPlugin_1",
                            "hr-hdm-formplugin", new Object[0]));
            } else if (failMap.size() == 0) {
                // Every selected file is effective, so the ids go out both as a set and in their
                // original list order.
                this.showEndPartTimeFile(new HashSet<>(selectPkIds), selectPkIds);
            } else if (selectPkIds.size() > failMap.size()) {
                // This is a mixed result: some files pass and some fail, so the user confirms and
                // can export the per-row results.
                this.showConfirmDialog(selectPkIds, failMap, dynamicObjects);
            }

            // The operation is cancelled in every branch, so the platform's own handling never
            // runs; the opened forms do the work.
            args.setCancel(true);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        // Only keys that exist among the list's columns are frozen, so a column missing from the
        // layout is skipped, not looked up.
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");
        fixedColumnList.add("name");
        fixedColumnList.add("person.name");
        List<IListColumn> listColumns = args.getListColumns();
        // 冻结字段
        List<String> collect =
            listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());
        fixedColumnList.stream().filter(collect::contains)
            .forEach(column -> args.getListColumn(column).setFixed(true));

    }

    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc abstractColumnDesc = (AbstractColumnDesc)event.getSource();
        String fieldKey = abstractColumnDesc.getFieldKey();
        // The end date is formatted with the current user's date format. Any formatted text found
        // in FILTER_DATES is shown as a single space, so the match depends on that user's format.
        if (StringUtils.equals(fieldKey, "enddate")) {
            String dateFormat =
                InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId());
            Date endDate = event.getRowData().getDate("enddate");
            String dateFormatted = HRDateTimeUtils.format(endDate, dateFormat);
            if (!ParttimeErmanFileConstants.FILTER_DATES.contains(dateFormatted)) {
                event.setFormatValue(dateFormatted);
            } else {
                event.setFormatValue(" ");
            }
        }

    }

    private List<Long> getListSelectedPkIds(ListView listView) {
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        List<Long> selectPkIds = Lists.newArrayListWithExpectedSize(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            // HRJSONUtils converts the primary key value, whatever form it arrives in, to a Long.
            Long primaryKeyValue =
                HRJSONUtils.getLongValOfCustomParam(selectedRow.getPrimaryKeyValue());
            selectPkIds.add(primaryKeyValue);
        }
        return selectPkIds;
    }

    /**
     * 根据不同的校验结果装配不同的数据
     *
     * @param dynamicObjects 装配人员兼职
     * @param reasonMap 原因 兼职id : 原因
     */
    private void parseErManFileInfo(DynamicObject[] dynamicObjects, Map<Long, Object> reasonMap) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            String status = dynamicObject.getString("businessstatus");// 业务状态 EFFECTIVE
            Long erManFileId = dynamicObject.getLong("id");// 兼职任职id
            // 业务状态
            if (!HRStringUtils.equals(status, "1")) {
                reasonMap.put(erManFileId, ResManager.loadKDString("兼职档案已失效。",
                    "PartTimeFileListPlugin_2", "hr-hdm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 终止兼职界面
     *
     * @param effectPkIds 兼职档案id
     */
    private void showEndPartTimeFile(Set<Long> effectPkIds, List<Long> selectIds) {
        FormShowParameter formShowParameter = new FormShowParameter();// 组装弹窗界面基本信息
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);// 模态打开
        formShowParameter.setFormId("hdm_endparttime");
        // The form receives the set under "partfilepkid" and the ordered list under "selectIds".
        formShowParameter.setCustomParam("partfilepkid", effectPkIds);
        formShowParameter.setCustomParam("selectIds", selectIds);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The list refreshes whenever the end-part-time modal closes, whatever data it returns.
        if (CALLBACK_ENDPARTTIMEFILE.equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }

    private void showConfirmDialog(List<Long> selectPkIds, Map<Long, Object> failMap,
        DynamicObject[] dynamicObjects) {
        Map<String, Object> params = new HashMap<>(8);
        // Fills the localized name template's %s with the current date in the pure year-month-day
        // pattern. Locale.ROOT keeps the formatting independent of locale.
        final String excelName = String.format(Locale.ROOT,
            ResManager.loadKDString("引出数据_终止兼职操作反馈_%s", "PartTimeFileListPlugin_6",
                "hr-hdm-formplugin", new Object[0]),
            DateUtils.dateToString(new Date(), DatePattern.YYYY_MM_DD_PURE));
        final int failNum = failMap.size();
        // Counts shown in the dialog: total selected, failed, and passed. For example, 5 selected
        // with 2 failed gives 5, 2 and 3.
        params.put("sumlabel", selectPkIds.size());
        params.put("incongruentlabel", failNum);
        params.put("coincidentlabel", selectPkIds.size() - failNum);
        params.put("filename", excelName);
        Map<String, String> excelHeads = ParttimeServiceHelper.getExcelHeads();
        params.put("headDataList", ParttimeServiceHelper.getExcelExportHeads(excelHeads));
        params.put("exportDataList", this.buildExceportInfo(failMap, dynamicObjects));
        params.put("selectIds", selectPkIds);
        // No close callback is set, so closing this dialog does not reach closedCallBack here.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hdm_mulconfirmendpartfile");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(params);
        this.getView().showForm(showParameter);

    }

    private Object buildExceportInfo(Map<Long, Object> failMap, DynamicObject[] dynamicObjects) {
        // Builds one export row for each loaded record, passed and failed alike, in the order the
        // records were loaded.
        List<Map<String, Object>> exportDataList = new ArrayList<>(dynamicObjects.length);
        String success = ResManager.loadKDString("成功", "ParttimeServiceHelper_11", "hr-hdm-business",
            new Object[0]);
        String fail = ResManager.loadKDString("失败", "ParttimeServiceHelper_12", "hr-hdm-business",
            new Object[0]);
        Map<String, String> apositiontypeMap = ParttimeServiceHelper.getApositiontype();
        for (DynamicObject dynamicObject : dynamicObjects) {
            Map<String, Object> map = new HashMap<>();
            // The id is read here as a Long so it matches the keys that parseErManFileInfo put in
            // failMap with getLong.
            Long id = (Long)dynamicObject.get("id");
            map.put("name", dynamicObject.get("name"));
            map.put("worknumber", dynamicObject.get("number"));
            // A missing reference becomes an empty string, so the row still exports without
            // throwing.
            if (dynamicObject.getDynamicObject("empposrel.company") == null) {
                map.put("empposrel.company.name", "");
            } else {
                map.put("empposrel.company.name", dynamicObject.getDynamicObject("empposrel.company")
                    .getLocaleString("name").getLocaleValue());
            }
            if (dynamicObject.getDynamicObject("empposrel.adminorg") == null) {
                map.put("empposrel.adminorg.name", "");
            } else {
                map.put("empposrel.adminorg.name", dynamicObject.getDynamicObject("empposrel.adminorg")
                    .getLocaleString("name").getLocaleValue());
            }
            // The stored position-type code is translated through the helper's map; a code missing
            // from the map yields null.
            map.put("empposrel.apositiontype",
                apositiontypeMap.get(dynamicObject.getString("empposrel.apositiontype")));
            String position = dynamicObject.getDynamicObject("empposrel.position") == null ? ""
                : dynamicObject.getDynamicObject("empposrel.position").getLocaleString("name")
                    .getLocaleValue();
            map.put("empposrel.position.name", position);
            String stdposition = dynamicObject.getDynamicObject("empposrel.stdposition") == null ? ""
                : dynamicObject.getDynamicObject("empposrel.stdposition").getLocaleString("name")
                    .getLocaleValue();
            map.put("empposrel.stdposition.name", stdposition);
            String job = dynamicObject.getDynamicObject("empposrel.job") == null ? ""
                : dynamicObject.getDynamicObject("empposrel.job").getLocaleString("name")
                    .getLocaleValue();
            map.put("empposrel.job.name", job);
            // Failed rows carry their recorded reason; passed rows get the success label and an
            // empty description.
            if (failMap.containsKey(id)) {
                map.put("validate.result", fail);
                map.put("validate.description", failMap.get(id));
            } else {
                map.put("validate.result", success);
                map.put("validate.description", "");
            }
            exportDataList.add(map);
        }

        return exportDataList;
    }

}
