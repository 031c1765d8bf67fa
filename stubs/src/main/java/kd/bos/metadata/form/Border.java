// Stand-in for the host platform's designed border of a control: one line style per side.
package kd.bos.metadata.form;

public class Border extends Sides {
}
