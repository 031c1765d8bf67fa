// Stand-in for the host platform's text line of a timeline entry.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineText {

    private LocaleString text;

    public void setText(LocaleString text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text.getLocaleValue();
    }
}
