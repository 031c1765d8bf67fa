// Stand-in for the host platform's tab page: its title.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    public void setText(LocaleString text) {
        state("text", text.getLocaleValue());
    }
}
