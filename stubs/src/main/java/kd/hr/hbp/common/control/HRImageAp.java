// Stand-in for the host platform's HR ImageAp: its builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public class HRImageAp {

    private HRImageAp() {
    }

    public static class Builder extends HRControlApBuilder<Builder, ImageAp> {

        public Builder(String key) {
            super(key, new ImageAp());
        }
    }
}
