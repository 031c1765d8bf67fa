/*
 * Handles the save button on the end-part-time form. It takes the employee-file ids passed in as
 * selectIds and validates each one. It ends part-time work for those that pass in one batch call,
 * then reports the outcome to the parent view. businessStatusInvalid fills a shared failMap of id
 * to message and returns the card-field rows whose ids are not in it. click uses failMap to choose
 * between a success notice, a single error message, or a result dialog. It also uses failMap to
 * build an exported failure file whose URL goes to that dialog.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;

/**
 * @desc: 兼职终止确认页插件
 */
public class EndParttimeConfirmPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(EndParttimeConfirmPlugin.class);

    private static final String FIELD_PARTENDDATE = "partenddate";
    /**
     * A file whose businessstatus equals this value is already terminated and fails validation.
     */
    private static final String BUSINESS_STATUS_INVALID = "-1";
    private static final String HDM_ENDPARTTIME = "hdm_endparttime";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The save button only reaches click below because this listener is registered here.
        Button button = this.getControl("save");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("save".equals(key)) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            // The opening confirm page sets this list (PartTimeFileConfirmEdit forwards its own
            // selectIds), so it holds employee-file primary keys.
            List<Long> selectIds = (List<Long>)formShowParameter.getCustomParam("selectIds");
            Map<Long, String> failMap = new HashMap<>(selectIds.size());
            // 校验 兼职结束日期不能早于当前兼职生效日期,已经为终止状态的数据过滤
            List<Map<String, Object>> erManFiles = PersonExternalService.getInstance().invokeGetCardFields(selectIds);
            // After this call failMap holds one message per failed id, and the returned list holds
            // only rows whose id is absent from failMap.
            List<Map<String, Object>> passvalidateFiles = businessStatusInvalid(selectIds, failMap, erManFiles);
            // With exactly one file selected and it failing, nothing is saved, and its message is
            // shown directly on the parent instead of opening the result dialog.
            if (selectIds.size() == 1 && failMap.size() == 1) {
                this.getView().getParentView().showErrorNotification(failMap.get(selectIds.get(0)));
                // Pending actions are pushed to the parent view before this form closes, so the
                // notification reaches the user.
                this.getView().sendFormAction(getView().getParentView());
                this.getView().close();
                return;
            }
            // The chosen change action's id and the end date are applied to every passing file in
            // the batch.
            DynamicObject action = (DynamicObject) this.getModel().getValue("affaction");
            Date partEndDate = (Date)this.getModel().getValue(FIELD_PARTENDDATE);

            // The batch call is skipped when every selected file failed.
            if (!passvalidateFiles.isEmpty()){
                // 兼职终止 批量保存
                ParttimeServiceHelper.batchEndParttime(action.getLong("id"), partEndDate, passvalidateFiles);
            }

            // An empty failMap means every selected file passed, so a plain success notice is
            // enough.
            if (failMap.isEmpty()) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("兼职终止成功。", "EndParttimePlugin_2", "hr-hdm-formplugin", new Object[0]));
            } else {
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("hdm_confirmresult");
                // 返回异常数据集构造
                Map<String, String> excelHeads = ParttimeServiceHelper.getExcelHeads();
                List<HRExportHeadObject> excelExportHeads = ParttimeServiceHelper.getExcelExportHeads(excelHeads);
                // Failure rows are built from failMap messages matched against the card-field
                // rows, so the file lists only failed employees.
                List<Map<String, Object>> exportDataList = ParttimeServiceHelper.buildExceportInfo(failMap,erManFiles);
                // 生成文件
                String excelName = String.format(Locale.ROOT,
                        ResManager.loadKDString("引出数据_终止兼职操作反馈_%s", "PartTimeFileListPlugin_6",
                                "hr-hdm-formplugin", new Object[0]), DateUtils.dateToString(new Date(), DatePattern.YYYY_MM_DD_PURE));
                String excelUrl = ParttimeServiceHelper.getExcelUrl(excelName, exportDataList, excelExportHeads);
                parameter.setCustomParam("total", selectIds.size());
                parameter.setCustomParam("success", passvalidateFiles.size());
                // fail is derived as total minus passed; for example, 5 selected with 2 failing
                // gives success 3 and fail 2. OperateResultPlugin reads these three counts.
                parameter.setCustomParam("fail", selectIds.size() - passvalidateFiles.size());
                parameter.setCustomParam("excelUrl", excelUrl);
                // The result dialog's close callback uses the key hdm_endparttime.
                parameter.setCloseCallBack(new CloseCallBack(this, "hdm_endparttime"));
                this.getView().getParentView().showForm(parameter);
            }
            this.getView().sendFormAction(getView().getParentView());
            this.getView().close();
         }
    }

    /**
     * Validates the selected files against the end date on this form, records failures into
     * failMap, and returns the card-field rows that passed. The caller must supply an empty or
     * reusable failMap, because entries are only added, never cleared.
     */
    private List<Map<String, Object>> businessStatusInvalid(List<Long> filePkIds, Map<Long, String> failMap, List<Map<String, Object>> erManFiles) {
        // 当前兼职终止日期
        Date partEndDate = (Date)this.getModel().getValue(FIELD_PARTENDDATE);

        // Each file is checked in turn; an already-terminated file gets the terminated message and
        // is not date-checked.
        DynamicObject[] erManFileArray = IParttimePersonService.getInstance().listErManFileByPkIds(filePkIds);
        // 兼职终止保存前相关校验
        Arrays.stream(erManFileArray).forEach(erManFile -> {
            String businessStatus = erManFile.getString("businessstatus");
            Long id = erManFile.getLong("id");
            Date startDate = erManFile.getDate("startdate");
            if (BUSINESS_STATUS_INVALID.equals(businessStatus)) {
                failMap.put(id, ResManager.loadKDString("当前档案已终止，请勿重复操作。", "EndParttimePlugin_8", "hr-hdm-formplugin", new Object[0]));
            } else if (HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(startDate), partEndDate)) {
                failMap.put(id, ResManager.loadKDString("兼职结束日期不能早于兼职开始日期({0})。", "EndParttimePlugin_0", "hr-hdm-formplugin",
                        new Object[] { HRDateTimeUtils.format(startDate, "yyyy-MM-dd") }));
            }
        });

        // With no failures the card-field list is returned as is.
        if (!failMap.isEmpty()){
            Set<Long> failIds = failMap.keySet();
            List<Map<String, Object>> crossValidateErManFiles = erManFiles.stream()
                    .filter(erManFile -> !failIds.contains((Long) erManFile.get("id")))
                    .collect(Collectors.toList());

            if (crossValidateErManFiles.isEmpty()){
                // This shared immutable empty list must not be added to; the caller only checks
                // isEmpty and size.
                return Collections.EMPTY_LIST;
            }
            return crossValidateErManFiles;
        }
        return erManFiles;
    }
}
