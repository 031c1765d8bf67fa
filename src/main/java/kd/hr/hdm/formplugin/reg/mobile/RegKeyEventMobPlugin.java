/*
 * Edit plugin for a key event on mobile. After a successful save it reshows the key event list on
 * the parent page when the parent is the hdm_regselfhelpbill_mob form. For any parent, it then has
 * the helper refresh the key event count through this view.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hdm.formplugin.reg.common.RegKeyEventBasePlugin;

/**
 * @Description // 移动端关键事件编辑插件
 **/
public class RegKeyEventMobPlugin extends RegKeyEventBasePlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A missing result or a failed operation does nothing here.
        if (null != operationResult && operationResult.isSuccess()) {
            //保存后
            if ("save".equals(e.getOperateKey())) {
                IFormView parentView = this.getView().getParentView();
                //父页面为转正自助单据时刷新关键事件列表
                if (parentView != null &&
                        "hdm_regselfhelpbill_mob".equals(parentView.getFormShowParameter().getFormId()))
                    {
                        // keyEventList reads the parent view again, and the null check above
                        // ensures it exists.
                        this.keyEventList();
                    }
                //更新关键事件数量
                RegPeronalBillHelper.getInstance().refreshKeyEventCountForRegSelfBill(getView());
            }
        }
    }

    /**
     * 关键事件列表
     */
    private void keyEventList() {
        IFormView parentView = this.getView().getParentView();
        // The list is redrawn on the parent view from the parent's current data entity, not from
        // this event's data.
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        ProbationKeyEventService.getInstance().showFormKeyEventListByMob(parentView, dataEntity);
    }
}
