// Stand-in for the host platform's bill status of a page; AUDIT marks a page opened for approval.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
