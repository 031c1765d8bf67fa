/*
 * Shows the name of the bill's org in the lblorgview label before data is bound.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 批量调动单
 */
public class EntryStageViewEdit extends HRCoreBaseBillEdit {

    @Override
    public  void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        IDataModel model = getModel();
        IFormView view = getView();
        DynamicObject org = (DynamicObject) model.getValue("org");
        // With no org selected the label is left untouched, so no null name reaches setLblText.
        if(null !=org){
            String orgName = org.getString("name");
            TransferCommonUtil.setLblText(view, "lblorgview", orgName);
        }
    }
}
