// Stand-in for the host platform's container (panel).
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final java.util.List<Control> items = new java.util.ArrayList<>();

    public java.util.List<Control> getItems() {
        return items;
    }
}
