// Stand-in for the host platform's event after the rows were written into the entry.
package kd.hrmp.hies.entry.common.plugin.impt;

import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs extends PageEventArgs {

    public AfterBackFillDataEventArgs(IFormView formView) {
        super(formView);
    }
}
