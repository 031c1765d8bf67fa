/*
 * List plugin that guards the "terminate" operation. It cancels the operation unless exactly one
 * row is selected and that bill can still be loaded, then passes the loaded batch bill to
 * BatchParttimeServiceHelper.terminateValidate. When a child view with action id
 * "hdm_batchparttime" closes, the list refreshes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeServiceHelper;

public class BatchParttimeTerminateList extends HRCoreBaseBillList {

	private static final Log LOGGER = LogFactory.getLog(BatchParttimeTerminateList.class);

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// 检查选中的行数
		Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
		// Other operations return here untouched, although the selected rows have already been
		// read above.
		if (!"terminate".equals(operateKey)) {
			return;
		}

		// Termination handles a single bill at a time. Selecting none or more cancels the operation.
		if (rows.length != 1) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。",
							"BatchParttimeTerminateList_0", "hr-hdm-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}
		// The cast requires the list's primary keys to be Long values.
		DynamicObject batchPartBill = ParttimeBatchRepository.getInstance().load((Long) rows[0]);
		// A null result means the selected row no longer exists in storage, so the operation is
		// cancelled and the user is asked to refresh.
		if (batchPartBill == null) {
			this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
					"BatchParttimeList_1", "hr-hdm-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}
		BatchParttimeServiceHelper.terminateValidate(this, batchPartBill, this.getView());
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Refreshing reloads the rows so that status changes made by the closed view show in the
		// list.
		if ("hdm_batchparttime".equals(closedCallBackEvent.getActionId())) {
			this.getView().invokeOperation("refresh");
		}
	}
}
