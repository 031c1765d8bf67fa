// Host stand-in: the workflow's mobile approval page (wf_approvalpage_m). It shows the bill to approve (custom
// parameters billFormId and billId) in its container, in view status; its "billname" label is the title.
package kd.bos.host;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ApprovalPage extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getView().getFormShowParameter().getCustomParam("billFormId"));
        bill.setPkId(Long.valueOf(String.valueOf(getView().getFormShowParameter().<Object>getCustomParam("billId"))));
        bill.setStatus(OperationStatus.VIEW);
        bill.getOpenStyle().setShowType(ShowType.InContainer);
        bill.getOpenStyle().setTargetKey("billcontainer");
        getView().showForm(bill);
    }
}
