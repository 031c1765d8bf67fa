// Stand-in for the host platform's show parameter of a bill on a mobile page.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
