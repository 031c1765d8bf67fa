// Stand-in for the host platform's HR LabelAp: its builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {

    private HRLabelAp() {
    }

    public static class Builder extends HRControlApBuilder<Builder, LabelAp> {

        public Builder(String key) {
            super(key, new LabelAp());
        }
    }
}
