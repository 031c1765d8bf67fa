// Stand-in for the host platform's listener before a basedata field's choice list (F7) opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
