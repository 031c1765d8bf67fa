// Stand-in for the host platform's timeline control: its entries, kept as the control's state ("label: title -
// descriptions").
package kd.bos.form.control;

import java.util.List;
import java.util.stream.Collectors;

public class Timeline extends Control {

    public void setClientTimelineOptions(List<TimelineOption> options) {
        state("options", options.stream().map(TimelineOption::toString).collect(Collectors.toList()));
    }
}
