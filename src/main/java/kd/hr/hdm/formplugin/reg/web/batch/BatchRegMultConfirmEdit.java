/*
 * Confirm dialog for a multi-bill batch probation action. Clicking btnok sends the data parameter
 * and the coincidentlabel count to the parent as data, isAdd=false and successNum, then closes. It
 * also closes itself once a child form opened under the hdm_result action is closed.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @description 批量转正多单据确定
 */
public class BatchRegMultConfirmEdit extends HRCoreBaseBillEdit {

    protected static final String SUCCESS = "success";
    protected static final String FAIL = "fail";

    @Override
    public void registerListener(java.util.EventObject eventObject) {
        super.registerListener(eventObject);
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void click(java.util.EventObject evt) {

        // Only btnok is registered, so the click source is not checked here.
        super.click(evt);
        IFormView view = getView();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A missing coincidentlabel parameter gives a successNum of 0.
        Integer successNum = Optional.ofNullable((Integer) formShowParameter.getCustomParam("coincidentlabel")).orElse(0);
        JSONArray data = (JSONArray) formShowParameter.getCustomParam("data");
        Map<String, Object> regInfoMap = new HashMap<>(2);
        regInfoMap.put("data",data);
        regInfoMap.put("isAdd",Boolean.FALSE);
        regInfoMap.put("successNum",successNum);
        view.returnDataToParent(regInfoMap);
        view.close();

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        //结果页关闭后关闭当前页面
        if(closedCallBackEvent.getActionId().equals("hdm_result")){
            IFormView view = getView();
            view.close();
        }
    }
}
