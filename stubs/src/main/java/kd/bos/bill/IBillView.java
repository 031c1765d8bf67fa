// Stand-in for the host platform's bill page view.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void setBillStatus(BillOperationStatus status);

    BillOperationStatus getBillStatus();
}
