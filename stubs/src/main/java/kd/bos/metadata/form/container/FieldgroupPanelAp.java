// Stand-in for the host platform's designed group of fields.
package kd.bos.metadata.form.container;

public class FieldgroupPanelAp extends FlexPanelAp {
}
