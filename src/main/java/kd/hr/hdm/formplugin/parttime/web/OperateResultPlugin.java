/*
 * Shows the outcome of a batch operation in a result dialog. After binding, it copies the total,
 * success and fail counts from the opener's custom params into three labels. When the btnok button
 * is clicked, it sends the client a download action for the exported failure file, if a URL was
 * passed in.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public class OperateResultPlugin extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(OperateResultPlugin.class);

    private static final String VIEWDETAILS = "btnok";

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // The three counts are set as ints by the opener (EndParttimeConfirmPlugin) and are
        // unboxed here.
        int total = (int)this.getView().getFormShowParameter().getCustomParam("total");
        int success = (int)this.getView().getFormShowParameter().getCustomParam("success");
        int fail = (int)this.getView().getFormShowParameter().getCustomParam("fail");
        Label successLabel = (Label)this.getView().getControl("success");
        successLabel.setText(String.valueOf(success));
        Label totalLabel = (Label)this.getView().getControl("total");
        totalLabel.setText(String.valueOf(total));
        Label failLabel = (Label)this.getView().getControl("fail");
        failLabel.setText(String.valueOf(fail));
    }

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        // btnok is wired to the download of failure details rather than to a plain confirm.
        this.addClickListeners(new String[] { VIEWDETAILS});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if (VIEWDETAILS.equals(control.getKey())) {
            // The file URL comes from the opener's excelUrl param.
            String excelUrl = (String)this.getView().getFormShowParameter().getCustomParam("excelUrl");
            LOGGER.info("get excelUrl : {}", excelUrl);
            // No download is triggered when the URL is empty, so the button then does nothing
            // visible.
            if (!HRStringUtils.isEmpty(excelUrl)){
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", excelUrl);
            }
        }
    }
}
