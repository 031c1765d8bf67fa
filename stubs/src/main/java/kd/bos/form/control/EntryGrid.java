// Stand-in for the host platform's entry grid: the listeners of its link cells.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkClickListeners() {
        return hyperLinkClickListeners;
    }
}
