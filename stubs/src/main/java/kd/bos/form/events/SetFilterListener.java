// Stand-in for the host platform's listener that sets the filter of a bill list control.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent setFilterEvent);
}
