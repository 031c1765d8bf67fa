/*
 * Starts probation-to-regular applications from an employee list and opens the related HR pages. A
 * single selection follows one path: it fetches the personnel file through the hspm service,
 * checks the licence and the employee's status, then opens the application bill in a new main tab.
 * A multi-row selection follows another: it loads the selected files, wraps them, requires one
 * main organisation, attaches employee details and runs batch validation. It then either opens the
 * batch bill directly or shows a confirm page with counts and an exportable result sheet. The
 * remaining helpers open list or card pages inside a container and hide the approval panel on
 * application cards.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.validate.IBatchRegApplyValidateService;
import kd.hr.hdm.business.reg.validator.BatchRegValidateWrapper;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.reg.util.RegStatusUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

import org.apache.commons.lang3.time.StopWatch;

/**
 * hr-hdm-formplugin
 * 转正申请工具类(补充说明：面向 employee List)
 */
public class RegularBaseUtils {

    /**
     * Used only to log how long the multi-row validation path took.
     */
    private static final Log LOGGER = LogFactory.getLog(RegularBaseUtils.class);

    /**
     * Every member is static, so the class is never instantiated.
     */
    private RegularBaseUtils() { }

    /**
     * 获取转正界面 所需的 聚焦行信息
     */
    public static Map<String, Object> getFocusRowId(Long rowId) {
        // The hspm service is looked up by name and its result is cast unchecked to a map; the
        // rowId is treated as a personnel file id.
        Map<String, Object> erManFile = (Map<String, Object>) HRMServiceHelper
                .invokeHRService("hspm", "IHSPMService",
                        "getErmanfile", new Object[]{rowId});
        // Returned empty when the service gives null, so every later get on it (person, employee,
        // regstatus) returns null.
        Map<String, Object> customParamMap = new HashMap<>(16);
        if (erManFile != null) {
            // Looked up per employee; validatEmployeeForList later requires this value to equal
            // "1010".
            String regStatus =
                    RegProcessServiceHelper.getRegStatusByEmployee((Long) erManFile.get("employee_id"));
            // Service keys are renamed to the keys the bill page and validators read: person_id
            // becomes person, id becomes ermanfile, name becomes person_name, and so on.
            customParamMap.put("person", erManFile.get("person_id"));
            customParamMap.put("employee", erManFile.get("employee_id"));
            customParamMap.put("depemp", erManFile.get("depemp_id"));
            customParamMap.put("empposrel", erManFile.get("empposrel_id"));
            customParamMap.put("ermanfile", erManFile.get("id"));
            customParamMap.put("empentrelid", erManFile.get("empentrel_id"));
            customParamMap.put("person.number", erManFile.get("number"));
            customParamMap.put("person_name", erManFile.get("name"));
            customParamMap.put("regstatus", regStatus);
        }

        return customParamMap;
    }

    /**
     * 转正申请弹出转正申请界面
     */
    public static void btnRegApply(AbstractFormPlugin plugin, long ermanfileId) {
        String pageKey = "hdm_regbasebill";

        // The primitive id is autoboxed to Long for the service call.
        Map<String, Object> focusRowMap = getFocusRowId(ermanfileId);

        // 获取用户的应用许可
        if (!RegPageUtils.haveLicence((Long) focusRowMap.get("person"), plugin.getView())) {
            // Returns without opening anything when the licence check fails.
            return;
        }

        // 校验是否为试用期内员工
        RegularValidatUtils.validatEmployeeForList(focusRowMap);

        // Reached only when both checks pass, because validatEmployeeForList throws KDBizException
        // to abort; the bill is opened as an ordinary HR application.
        showRegBillPage(focusRowMap, plugin, pageKey, RegBillTypeEnum.HR.getStatus());
    }

    /**
     * Handles the list button for one or many selected personnel files; the branch is chosen by
     * how many rows are selected.
     */
    public static void batchRegApply(AbstractFormPlugin plugin) {
        // Throws when nothing is selected, so from here the selection holds at least one row.
        RegularValidatUtils.checkIsSelect(plugin);
        IListView listView = (IListView) plugin.getView();
        ListSelectedRowCollection listSelectedData = listView.getSelectedRows();
        // One selected row takes the same path as btnRegApply; two or more go to batch validation.
        if (listSelectedData.size() == 1) {
            String pageKey = "hdm_regbasebill";
            // Uses the focus row's primary key, not the selected row's, as the personnel file id.
            Map<String, Object> focusRowMap = getFocusRowId((Long) listView.getFocusRowPkId());
            // 获取用户的应用许可
            if (!RegPageUtils.haveLicence((Long) focusRowMap.get("person"), plugin.getView())) {
                return;
            }
            // 校验是否为试用期内员工
            RegularValidatUtils.validatEmployeeForList(focusRowMap);
            showRegBillPage(focusRowMap, plugin, pageKey, RegBillTypeEnum.HR.getStatus());
        } else {
            // Times only the batch branch; the early return on mismatched organisations skips the
            // stop and the log line.
            StopWatch stopWatch = new StopWatch("batchRegApply");
            stopWatch.start();
            // These keys are personnel file ids, because buildErmanFileDTO filters hspm_ermanfile
            // on id.
            Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
            // 批量构建ermanfile
            List<Map<String, Object>> ermanFiles = buildErmanFileDTO(primaryKeyValues);
            // BatchRegValidateWrapper用于统一校验
            List<BatchRegValidateWrapper> batchRegValidateWrappers =
                    BatchRegValidateWrapper.genBatchRegValidateWrapper(ermanFiles);
            // 校验组织是否一致
            boolean orgIsSame =
                    IBatchRegApplyValidateService.getInstance().validateMainOrg().test(batchRegValidateWrappers);
            // A single mismatch stops the whole batch with an error notification; nothing is
            // opened.
            if (!orgIsSame) {
                plugin.getView().showErrorNotification(ResManager
                        .loadKDString("选中人员的人事管理组织不一致，无法批量发起转正申请", "RegularBaseUtils_10", "hr-hdm-formplugin"));
                return;
            }
            // 批量构建员工附加信息
            List<Long> employeeIds = batchRegValidateWrappers.stream()
                    .map(temp -> (Long) temp.getData().getErmanfileMap().get("employee_id"))
                    .collect(Collectors.toList());
            // Extra employee details are fetched in one call for all wrapped employees.
            List<Map<String, Object>> employeeAttachInfo =
                    IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);
            // The details are joined onto the wrappers before batch validation runs on them; the
            // validation outcome is read later from each wrapper's validation context, not from
            // the returned boolean.
            BatchRegValidateWrapper.matchEmployeeAttachInfo(employeeAttachInfo).accept(batchRegValidateWrappers);
            // 校验转正申请
            IBatchRegApplyValidateService.getInstance().batchRegValidate().test(batchRegValidateWrappers);
            // 展示转正信息确认界面
            showRegConfirm(plugin, batchRegValidateWrappers, "hdm_batchregmulconfirm");
            // Stopped after the confirm or bill page is shown, so the logged time includes that
            // call.
            stopWatch.stop();
            // getNanoTime reports nanoseconds, not milliseconds.
            LOGGER.info("batchRegApply validate finish ,cost time :{}", stopWatch.getNanoTime());
        }
    }

    /**
     * 批量构建ermanfile
     */
    private static List<Map<String, Object>> buildErmanFileDTO(Object[] ermanFileIds) {
        // Dotted paths such as empposrel.adminorg are read from referenced objects and flattened
        // into the map below.
        String properties =
                "id,name,number,org,affiliateadminorg,empgroup,empposrel,person,employee,cmpemp,dependencytype,empentrel";
        // Only selected ids whose initialisation has finished are loaded, so the result can be
        // shorter than the selection.
        QFilter qFilter = new QFilter("id", "in", ermanFileIds);
        qFilter.and(QFilterUtil.getInitStatusFinish()); // 初始化完毕过滤
        DynamicObject[] ermanFiles = IHRPIService.getInstance().listFieldsFilterInfo(properties, qFilter,
                "hspm_ermanfile");
        // One map per loaded file, in the order the query returns them.
        List<Map<String, Object>> result = new ArrayList<>(ermanFiles.length);
        for (DynamicObject ermanFile : ermanFiles) {
            Map<String, Object> map = new HashMap<>(32);
            // The keys id, name, number, person_id and employee_id match the names getFocusRowId
            // reads from the service result, so both paths share one map shape.
            map.put("id", ermanFile.getLong("id"));
            map.put("name", ermanFile.getString("name"));
            map.put("number", ermanFile.getString("number"));
            map.put("org_id", ermanFile.getLong("org.id"));
            map.put("affiliateadminorg_id", ermanFile.getLong("affiliateadminorg.id"));
            map.put("empgroup_id", ermanFile.getLong("empgroup.id"));
            // Admin org, position, standard position and job come from the position relation,
            // managing scope from cmpemp, and labour relation type from the entry relation.
            map.put("adminorg_id", ermanFile.getLong("empposrel.adminorg.id"));
            map.put("person_id", ermanFile.getLong("person.id"));
            map.put("employee_id", ermanFile.getLong("employee.id"));
            map.put("managingscope_id", ermanFile.getLong("cmpemp.managingscope.id"));
            map.put("position_id", ermanFile.getLong("empposrel.position.id"));
            map.put("stdposition_id", ermanFile.getLong("empposrel.stdposition.id"));
            map.put("job_id", ermanFile.getLong("empposrel.job.id"));
            map.put("laborreltype_id", ermanFile.getLong("empentrel.laborreltype.id"));
            map.put("dependencytype_id", ermanFile.getLong("dependencytype.id"));
            result.add(map);
        }
        return result;
    }

    /**
     * Picks the next page: the batch bill when every wrapper passed, otherwise the confirm page.
     */
    private static void showRegConfirm(AbstractFormPlugin plugin,
            List<BatchRegValidateWrapper> batchRegValidateWrappers,  String confirmPageId) {
        List<BatchRegValidateWrapper> errors = new ArrayList<>(batchRegValidateWrappers.size());
        int index = 0;
        for (BatchRegValidateWrapper batchRegValidateWrapper : batchRegValidateWrappers) {
            // A wrapper counts as failed when its validation context holds any result entry.
            if (batchRegValidateWrapper.getValidateContext().getValidateResult().size() > 0) {
                errors.add(batchRegValidateWrapper);
            }
        }
        // With no failures every wrapper is legal, so the batch bill gets the full list as "data",
        // with isAdd set to false.
        if (errors.size() == 0) {
            List<BatchRegValidateWrapper> leagal = batchRegValidateWrappers.stream()
                    .filter(temp -> temp.getValidateContext().getValidateResult().size() < 1)
                    .collect(Collectors.toList());
            Map<String, Object> params = new HashMap<>(8);
            params.put("data", leagal);
            params.put("isAdd", false);
            String caption = ResManager.loadKDString("新增批量转正申请", "BatchRegList_4", "hr-hdm-formplugin");
            TransferPageUtil.showBillPage(plugin.getView(), "hdm_batchregbill", params, "", caption);
            return;
        }
        // With at least one failure, the confirm page receives the full list and the failed
        // subset.
        showMulCommitConfirmPage(plugin, batchRegValidateWrappers,confirmPageId, errors);
    }

    /**
     * 展示转正信息确认界面
     * @param plugin 插件
     * @param batchRegValidateWrappers 校验结果包装类列表
     * @param errorlog 校验未通过的包装类列表
     */
    public static void showMulCommitConfirmPage(AbstractFormPlugin plugin,
        List<BatchRegValidateWrapper> batchRegValidateWrappers,  String confirmPageId,
        List<BatchRegValidateWrapper> errorlog) {
        // Summary counts: for 5 wrappers with 2 failures this gives sumlabel 5, incongruentlabel 2
        // and coincidentlabel 3.
        Map<String, Object> params = new HashMap<>(8);
        params.put("sumlabel", batchRegValidateWrappers.size());
        params.put("incongruentlabel", errorlog.size());
        params.put("coincidentlabel", batchRegValidateWrappers.size() - errorlog.size());
        // The export file name has the current date appended, formatted by formatDate1.
        params.put("filename", String.format(ResManager.loadKDString("引出数据_批量转正申请操作反馈_%s", "", "hr-hdm-formplugin"), TransferCommonUtil.formatDate1.apply(new Date())));
        params.put("headDataList", initCommitConfirmExcelHead());
        // Export rows cover every wrapper, passed and failed, and their keys match the header keys
        // built above.
        params.put("exportDataList", initCommitConfirmExportData(batchRegValidateWrappers,confirmPageId));
        // Only wrappers with no validation result entries are passed on as "data".
        List<BatchRegValidateWrapper> leagal = batchRegValidateWrappers.stream()
                .filter(temp -> temp.getValidateContext().getValidateResult().size() < 1)
                .collect(Collectors.toList());
        params.put("data", leagal);
        // Opened as a modal with a close callback; the callback id is always
        // hdm_batchregmulconfirm, whatever confirmPageId is.
        TransferPageUtil.showModalWithCloseCallback(plugin, confirmPageId, params, "hdm_batchregmulconfirm");
    }

    /**
     * 初始化转正申请导出Excel表头
     * @return headDataList
     */
    public static List<HRExportHeadObject> initCommitConfirmExcelHead() {
        // Eight columns; each header key must match a key put into the rows by
        // initCommitConfirmExportData.
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(new HRExportHeadObject("name", ResManager
                .loadKDString("姓名", "RegularBaseUtils_0", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("person.number", ResManager
                .loadKDString("工号", "RegularBaseUtils_1", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("entrydate", ResManager
                .loadKDString("入职日期", "RegularBaseUtils_2", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("probation", ResManager
                .loadKDString("试用期", "RegularBaseUtils_3", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("preactualdate", ResManager
                .loadKDString("预转正日期", "RegularBaseUtils_4", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("regstatus", ResManager
                .loadKDString("转正状态", "RegularBaseUtils_5", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("validateResult", ResManager
                .loadKDString("校验结果", "RegularBaseUtils_6", "hr-hdm-business")));
        headObjectList.add(new HRExportHeadObject("validateDescription", ResManager
                .loadKDString("校验说明", "RegularBaseUtils_7", "hr-hdm-business")));
        return headObjectList;
    }

    /**
     * 初始化转正申请导出Excel数据
     * @param batchRegValidateWrappers 校验结果包装类列表
     * @return exportDataList
     */
    public static List<Map<String, Object>> initCommitConfirmExportData(
            List<BatchRegValidateWrapper> batchRegValidateWrappers, String confirmPageId) {
        // Capacity is twice the wrapper count, though exactly one row is added per wrapper.
        List<Map<String, Object>> exportDataList =
                Lists.newArrayListWithExpectedSize(batchRegValidateWrappers.size() << 1);
        for (int index = 0; index < batchRegValidateWrappers.size(); index++) {
            // One row per wrapper, in wrapper order.
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            Map<String, Object> ermanfileMap = batchRegValidateWrappers.get(index).getData().getErmanfileMap();
            Map<String, Object> employeeAttachInfo = batchRegValidateWrappers.get(index).getData()
                    .getEmployeeAttachInfo();
            exportData.put("name", ermanfileMap.get("name"));
            exportData.put("person.number", ermanfileMap.get("number"));
            // The employee's startdate is shown as the entry date.
            exportData.put("entrydate", TransferCommonUtil.formatDate
                    .apply((Date) employeeAttachInfo.get("startdate")));
            // Number and unit are concatenated, for example 3 plus the name resolved from the
            // probation unit code.
            exportData.put("probation", ((Integer) employeeAttachInfo.get("probation"))
                    + RegDateUnitEnum.getName((String) employeeAttachInfo.get("probationunit")));
            exportData.put("preactualdate", TransferCommonUtil.formatDate
                    .apply((Date) employeeAttachInfo.get("preregulardate")));
            // An empty status shows as pending regularisation; any other value is translated by
            // RegStatusUtil. The value must not be null, because equals is called on it.
            exportData.put("regstatus", employeeAttachInfo.get("regstatus").equals("")
                    ? ResManager.loadKDString("待转正", "RegularBaseUtils_11", "hr-hdm-formplugin")
                    : RegStatusUtil.getRegStatusDesc((String) employeeAttachInfo.get("regstatus")));
            ValidateContext validateContext = batchRegValidateWrappers.get(index).getValidateContext();
            // Level "1" marks a failed row and adds the context's messages as the description; any
            // other level, null included, is exported as success.
            String level = validateContext.getResultLevel();
            if ("1".equals(level)) {
                exportData.put("validateResult",
                        ResManager.loadKDString("失败", "RegularBaseUtils_13", "hr-hdm-business"));
                exportData.put("validateDescription", validateContext.map2String());
            } else {
                exportData.put("validateResult",
                    ResManager.loadKDString("成功", "RegularBaseUtils_12", "hr-hdm-business"));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    public static List<Map<String, Object>> getProxyMap(
            List<Map<String, Object>> maps) {
        // Returns the given list itself, unchanged.
        return maps;
    }

    /**
     * 在容器中弹出列表信息页
     */
    public static IListView listParameterShow(AbstractFormPlugin plugin, String targetKey, String billFormId,
                                              String condition, QFilter qFilter) {
        // Shows the bill list billFormId inside the container control targetKey, using the
        // hdm_cardviewtpl template form.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId("hdm_cardviewtpl");
        listShowParameter.setBillFormId(billFormId);

        // 转正事件列表不做权限校验
        if ("hdm_regevent".equals(billFormId)) {
            listShowParameter.setHasRight(true);
        }
        // The condition string reaches the list as the "params" custom parameter.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("params", condition);
        listShowParameter.setCustomParams(paramMap);
        // 加入过滤条件
        if (null != qFilter) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        plugin.getView().showForm(listShowParameter);
        // The list view is found by the page id it was just shown under and cast to IListView.
        return (IListView) plugin.getView().getView(listShowParameter.getPageId());
    }

    /**
     * 在容器中弹出卡片页
     */
    public static IFormView showPage(AbstractFormPlugin plugin, String targetKey, String formId, Long personId,
                                     Long employeeId) {
        // Shows a read-only card in the container and returns its child view.
        FormShowParameter showParameter = buildFormShowParameter(targetKey, formId, personId, employeeId);
        plugin.getView().showForm(showParameter);
        return plugin.getView().getView(showParameter.getPageId());
    }

    private static FormShowParameter buildFormShowParameter(String targetKey, String formId, Long personId,
                                                            Long employeeId) {
        // The billlistap marker set here is what setAskOrExamHidden checks before hiding the
        // approval panel.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setCustomParam("person", personId);
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("billlistap", "regApplyBill");
        return showParameter;
    }

    /**
     * 在容器中弹出卡片页,无权限过滤
     */
    public static IFormView showPageNoAuth(AbstractFormPlugin plugin, String targetKey, String formId, Long personId,
            Long employeeId) {
        FormShowParameter showParameter = buildFormShowParameter(targetKey, formId, personId, employeeId);
        // Differs from showPage only in marking the card as already permitted.
        showParameter.setHasRight(true);
        plugin.getView().showForm(showParameter);
        return plugin.getView().getView(showParameter.getPageId());
    }

    /**
     * 申请单不显示审批信息
     */
    public static void setAskOrExamHidden(AbstractFormPlugin plugin, String pageId) {
        // Reads the marker from this view's own show parameters, so hiding happens only when this
        // view was opened by buildFormShowParameter.
        String customParamStr = (String) plugin.getView().getFormShowParameter().getCustomParam("billlistap");
        if (!HRStringUtils.isEmpty(customParamStr) && HRStringUtils.equals("regApplyBill", customParamStr)) {
            // Does nothing if no child view is open under pageId.
            IFormView view = plugin.getView().getView(pageId);
            if (null != view) {
                // 设置审批信息面板不可见
                view.setVisible(Boolean.FALSE, "log", "flexpanelap");
                // 隐藏更新视图按钮
                plugin.getView().setVisible(Boolean.FALSE, "btn_updateview");
                // Sends the child view's pending visibility change through this view.
                plugin.getView().sendFormAction(view);
            }
        }
    }

    /**
     * 转正申请弹出转正申请界面以及快速转正弹出申请界面
     */
    public static void showRegBillPage(Map<String, Object> focusRowMap, AbstractFormPlugin plugin, String pageKey,
                                       String billType) {
        // The caption depends on billType; for any type other than HR or QUICKSINGLE it stays
        // null.
        String name = (String) focusRowMap.get("person_name");
        String caption = null;
        if (RegBillTypeEnum.HR.getStatus().equals(billType)) {
            caption = ResManager.loadKDString("转正申请 - %s", "RegularBaseUtils_8", "hr-hdm-formplugin", name);
        } else if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(billType)) {
            caption = ResManager.loadKDString("快速转正 - %s", "RegularBaseUtils_9", "hr-hdm-formplugin", name);
        }
        // Person and employee are passed as one-element lists, while ermanfile is passed as a
        // single value.
        List<Long> personList = new ArrayList<>();

        List<Long> employeeList = new ArrayList<>();

        personList.add((Long) focusRowMap.get("person"));
        employeeList.add((Long) focusRowMap.get("employee"));

        // 传递 聚焦行 对象参数
        Map<String, Object> customParamMap = new HashMap<>(16);
        customParamMap.put("person", personList);
        customParamMap.put("employee", employeeList);
        customParamMap.put("ermanfile", focusRowMap.get("ermanfile"));

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey); // 加载表单ID
        billShowParameter.setCustomParams(customParamMap); // 传递员工信息参数
        // 单据类型：转正申请或快速转正
        billShowParameter.setCustomParam("regbilltype", billType);
        // 以主页新页签方式打开
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(caption);
        // 标记来源
        billShowParameter.setCustomParam("reg_apply_source_other_tag", "reg_apply_source_other_tag");

        plugin.getView().showForm(billShowParameter);
    }
}
