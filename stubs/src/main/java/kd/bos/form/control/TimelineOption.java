// Stand-in for the host platform's entry of a timeline: its label and content.
package kd.bos.form.control;

public class TimelineOption {

    private TimelineLabelOption label;
    private TimelineContentOption content;

    public void setLabel(TimelineLabelOption label) {
        this.label = label;
    }

    public void setContent(TimelineContentOption content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return label + ": " + content;
    }
}
