// Stand-in for the host platform's control: keyed on its page; its state (visible, enable, text ...) is kept by the page.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormView;

public class Control {

    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Records a state of this control on its page. */
    protected void state(String name, Object value) {
        ((FormView) view).state(key, name, value);
    }

    protected Object state(String name) {
        return ((FormView) view).state(key, name);
    }
}
