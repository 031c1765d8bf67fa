// Stand-in for the host platform's show parameter of a bill page: the bill's id, and the bill status it opens in
// (by default that of its page status).
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus billStatus;

    /** The parameter the page was shown with. */
    public BillShowParameter getShowParameter() {
        return this;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        if (billStatus != null) {
            return billStatus;
        }
        return getStatus() == OperationStatus.ADDNEW ? BillOperationStatus.ADDNEW
                : getStatus() == OperationStatus.EDIT ? BillOperationStatus.EDIT : BillOperationStatus.VIEW;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
