// Stand-in for the host platform's mobile bill page plugin.
package kd.bos.bill;

public class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
