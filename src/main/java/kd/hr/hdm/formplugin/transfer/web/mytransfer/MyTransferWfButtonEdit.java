/*
 * Adds the MyTransferHrViewEdit plugin to the transfer bill form each time it opens, after the
 * base class has handled preOpenForm.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * description: 调动申请单页面，打开时追加HR查看插件
 */
public class MyTransferWfButtonEdit  extends HRCoreBaseBillEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        FormShowParameter formShowParameter = event.getFormShowParameter();
        // The plugin is given by its full class name.
        formShowParameter.addCustPlugin("kd.hr.hdm.formplugin.transfer.web.mytransfer.MyTransferHrViewEdit");
    }


}
