// Stand-in for the host platform's Decimal field editor.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
