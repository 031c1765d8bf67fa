// Stand-in for the host platform's event before an exported reference field looks up its rows: the field, the
// entity it refers to and the filters of the lookup (a reference outside them is written empty).
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {

    private final String fieldId;
    private final String baseDataName;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, QFilter[] filters) {
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
