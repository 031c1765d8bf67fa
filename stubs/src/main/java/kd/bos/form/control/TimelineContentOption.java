// Stand-in for the host platform's content of a timeline entry: its title and description lines.
package kd.bos.form.control;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineContentOption {

    private LocaleString title;
    private List<TimelineText> descriptions;

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setDescriptions(List<TimelineText> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public String toString() {
        return title.getLocaleValue() + " - " + descriptions.stream().map(TimelineText::toString)
                .collect(Collectors.joining("; "));
    }
}
