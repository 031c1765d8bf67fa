// Stand-in for the host platform's HR VectorAp: its builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.VectorAp;

public class HRVectorAp {

    private HRVectorAp() {
    }

    public static class Builder extends HRControlApBuilder<Builder, VectorAp> {

        public Builder(String key) {
            super(key, new VectorAp());
        }
    }
}
