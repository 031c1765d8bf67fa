/*
 * Before data binding, shows the name of the bill's "bmainorg" organization in the "lblorgview"
 * label of the outbound-stage details tab.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 调动流程调出单 阶段详情页签——调出详情
 */
public class TransferStageOutViewEdit extends HRCoreBaseBillEdit{

    /**
     * beforeBindData 事件
     *
     * @param object beforeBindData事件参数
     */
    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject org = (DynamicObject)model.getValue("bmainorg");
        // When no organization is set, the label is left unchanged rather than cleared.
        if(null != org){
            String orgName = org.getString("name");
            TransferCommonUtil.setLblText(view, "lblorgview", orgName);
        }
    }
}
