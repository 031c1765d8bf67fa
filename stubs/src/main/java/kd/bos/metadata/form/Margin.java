// Stand-in for the host platform's designed margin of a control: one size per side.
package kd.bos.metadata.form;

public class Margin extends Sides {
}
