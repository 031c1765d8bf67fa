// Stand-in for the host platform's designed padding of a control: one size per side.
package kd.bos.metadata.form;

public class Padding extends Sides {
}
