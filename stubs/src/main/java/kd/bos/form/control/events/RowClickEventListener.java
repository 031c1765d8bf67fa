// Stand-in for the host platform's listener of entry grid row clicks (no row click is fired here).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
