// Stand-in for the host platform's date field editor.
package kd.bos.form.field;

/** A date field; its range is that of a date-time field. */
public class DateEdit extends DateTimeEdit {
}
