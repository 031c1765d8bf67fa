/*
 * Drives the end-part-time action on a form that is opened with a Long custom parameter "erfileid"
 * naming one part-time file. After data binding, it loads that file through IParttimePersonService
 * and shows the end-part-time button only while businessstatus is "1". After the operation runs,
 * it loads the file again and sorts it into an effective id or a failure reason. If nothing is
 * effective, it shows an error. Otherwise it opens the modal form hdm_endparttime with the id and
 * start date, and refreshes the view once that form reports success.
 */
package kd.hr.hdm.formplugin.parttime.file;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;

public class PartFilePlugin extends HRDataBaseList {
    /**
     * Action id that links the modal form opened in showEndPartTimeFile to its branch in
     * closedCallBack; both places must use the same value.
     */
    private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile";// 终止兼职回调
    private static final String KEY_ENDPARTTIME = "endparttime";// 终止兼职

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 终止兼职
        if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The cast needs the opener to have stored a Long under "erfileid"; any other type
            // throws ClassCastException.
            Long erFileId = (Long)formShowParameter.getCustomParam("erfileid");
            // 查询兼职档案
            Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
            // The set and map are sized for one entry because only the single file from "erfileid"
            // is checked.
            Set<Long> effectPkIds = Sets.newHashSetWithExpectedSize(1);
            Map<Long, Object> reasonMap = Maps.newHashMapWithExpectedSize(1);
            // 根据不同的校验结果装配不同的数据
            this.parseErManFileInfo(erManFile, effectPkIds, reasonMap);
            // An empty set means the status was not "1", so parseErManFileInfo recorded a reason
            // instead of the id.
            if (effectPkIds.size() == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案已终止，请勿重复操作", "PartFilePlugin_0",
                    "hr-hdm-formplugin", new Object[0]));
                return;
            }
            // 获取开始时间
            Map<String, String> startDateMap = this.getPartStartDate(erManFile);
            // Both "partfilepkid" and "selectIds" carry the same one-element set. "partstartdata"
            // maps the id text to the start time in epoch milliseconds as text, for example "123"
            // to "1600000000000".
            Map<String, Object> idParams = new HashMap<>(8);
            idParams.put("partfilepkid", effectPkIds);
            idParams.put("selectIds", effectPkIds);
            idParams.put("partstartdata", startDateMap);
            this.showEndPartTimeFile(idParams);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long erFileId = (Long)formShowParameter.getCustomParam("erfileid");
        // 查询兼职档案
        Map<String, Object> erManFile = IParttimePersonService.getInstance().getErManFile(erFileId);
        // String.valueOf turns a missing status into "null", which fails the "1" check and keeps
        // the button hidden.
        String businessStatus = String.valueOf(erManFile.get("businessstatus"));

        // 业务状态为有效时显示终止兼职
        this.getView().setVisible(HRStringUtils.equals(businessStatus, "1"), new String[] {KEY_ENDPARTTIME});
    }

    /**
     * 根据不同的校验结果装配不同的数据
     * 
     * @param erManFile 装配人员兼职
     * @param effectPkIds 有效兼职
     * @param reasonMap 原因 兼职id : 原因
     */
    private void parseErManFileInfo(Map<String, Object> erManFile, Set<Long> effectPkIds,
        Map<Long, Object> reasonMap) {
        // Reads the status through String.valueOf, so the comparison is done on text whatever type
        // the map holds.
        String status = String.valueOf(erManFile.get("businessstatus"));// 业务状态
        Long erManFileId = (Long)erManFile.get("id");// 兼职任职id
        // 业务状态
        if (HRStringUtils.equals(status, "1")) {
            effectPkIds.add(erManFileId);// 有效任职id
        } else {
            reasonMap.put(erManFileId,
                ResManager.loadKDString("兼职档案已失效", "PartFilePlugin_1", "hr-hdm-formplugin", new Object[0]));
        }
    }

    /**
     * 查询当前的兼职开始时间
     * 
     * @param erManFile 兼职档案
     */
    private Map<String, String> getPartStartDate(Map<String, Object> erManFile) {
        Map<String, String> startDateMap = new HashMap<>(2);
        // Unlike parseErManFileInfo, this cast needs businessstatus to be stored as a String.
        String status = (String)erManFile.get("businessstatus");// 业务状态
        Date startDate = (Date)erManFile.get("startdate");
        String erManFileId = erManFile.get("id").toString();
        // Only an effective file gets an entry; startdate must then be non-null, or getTime
        // throws.
        if (StringUtils.equals(status, "1")) {
            startDateMap.put(erManFileId, String.valueOf(startDate.getTime()));
        }
        return startDateMap;
    }

    /**
     * 终止兼职界面
     * 
     * @param customParams customParams
     */
    private void showEndPartTimeFile(Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();// 组装弹窗界面基本信息
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);// 模态打开
        formShowParameter.setFormId("hdm_endparttime");
        formShowParameter.setCustomParams(customParams);
        // Makes the platform call closedCallBack with CALLBACK_ENDPARTTIMEFILE when the modal form
        // closes.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        IFormView view = this.getView();
        // Return data is null when the modal closes without returning anything; the view refreshes
        // only when it holds "success" equal to the text "true".
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        switch (actionId) {
            case CALLBACK_ENDPARTTIMEFILE:
                if (returnData != null) {
                    String success = (String)returnData.get("success");
                    if (StringUtils.equals(success, "true")) {
                        view.invokeOperation("refresh");
                    }
                }
                break;
            default:
                break;
        }

    }

}
