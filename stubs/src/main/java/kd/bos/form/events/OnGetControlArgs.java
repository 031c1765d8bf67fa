// Stand-in for the host platform's event when a page looks up a control.
package kd.bos.form.events;

public class OnGetControlArgs {
}
