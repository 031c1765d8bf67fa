// Stand-in for the host platform's listener of clicks on a bill list control's rows.
package kd.bos.list.events;

public interface ListRowClickListener {

    default void listRowClick(ListRowClickEvent evt) {
    }
}
