/*
 * A reminder dialog for confirming a postponement: it fills the user field from a JSON-array
 * custom parameter, and when the confirm operation succeeds it returns the entered reason to the
 * parent form and closes.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description:弹窗 - 提醒确认顺延
 */
public class RemindConfirmDelayPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object userObj = formShowParameter.getCustomParam("user");
        // A missing or empty user parameter leaves the field as the model had it.
        if(!HRObjectUtils.isEmpty(userObj)){
            // The parameter is parsed as a JSON string array and joined with commas, so ["a","b"]
            // becomes "a,b".
            List<String> user = JSONObject.parseArray(userObj.toString(), String.class);
            this.getModel().setValue("user", String.join(",", user));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "ok_donothing")) {//确定
            // The reason is returned before the view closes, so the parent gets it in its close
            // callback.
            this.getView().returnDataToParent(this.getModel().getValue("remindreason"));
            this.getView().close();
        }
    }
}
