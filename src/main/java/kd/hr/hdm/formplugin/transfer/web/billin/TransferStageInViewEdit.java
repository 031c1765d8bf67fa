/*
 * Before binding, writes the name of the bill's org value into the lblorgview label.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * @Description 调入查看界面插件
 */
public class TransferStageInViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);

        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject) model.getValue("org");
        // When org is empty, the label keeps its existing text.
        if (null != org) {
            //调入后的行政组织显示在查看标签处
            String orgName = org.getString("name");
            TransferCommonUtil.setLblText(view, "lblorgview", orgName);
        }
    }
}
