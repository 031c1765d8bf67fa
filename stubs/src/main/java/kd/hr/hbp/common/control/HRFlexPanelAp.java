// Stand-in for the host platform's HR FlexPanelAp: its builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    private HRFlexPanelAp() {
    }

    public static class Builder extends HRControlApBuilder<Builder, FlexPanelAp> {

        public Builder(String key) {
            super(key, new FlexPanelAp());
        }
    }
}
