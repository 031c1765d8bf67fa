// Stand-in for the host platform's date-time field editor: the range of dates it takes.
package kd.bos.form.field;

import java.util.Date;

public class DateTimeEdit extends FieldEdit {

    public void setMinDate(Date date) {
        state("mindate", date);
    }

    public void setMaxDate(Date date) {
        state("maxdate", date);
    }
}
