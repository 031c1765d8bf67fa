// Stand-in for the host platform's approval record control of a bill page: the bill whose workflow records it shows.
package kd.bos.workflow.component;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control {

    public void setBusinessKey(String businessKey) {
        state("businesskey", businessKey);
    }
}
