// Stand-in for the host platform's label of a timeline entry.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineLabelOption {

    private LocaleString title;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title.getLocaleValue();
    }
}
