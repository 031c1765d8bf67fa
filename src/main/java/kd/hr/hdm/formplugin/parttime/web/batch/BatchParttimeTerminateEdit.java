/*
 * Edit-page plugin for the batch bill: before the "terminate" operation it passes the current data
 * entity and view to BatchParttimeServiceHelper.terminateValidate. It refreshes the page when a
 * child view opened with action id "hdm_batchparttime" closes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeServiceHelper;

public class BatchParttimeTerminateEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (operate.getOperateKey().equals("terminate")) {
            // Passing true asks the model for the full data entity, entry rows included.
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            BatchParttimeServiceHelper.terminateValidate(this, dataEntity, this.getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("hdm_batchparttime".equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }
}
