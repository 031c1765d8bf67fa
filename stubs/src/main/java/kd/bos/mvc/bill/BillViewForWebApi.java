// Stand-in for the host platform's bill view of web API calls. No page of this stand-in is one.
package kd.bos.mvc.bill;

import kd.bos.form.IFormView;

public abstract class BillViewForWebApi implements IFormView {
}
