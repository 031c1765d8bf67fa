// Stand-in for the host platform's column of an exported sheet: its key and its title.
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {

    private final String columnId;
    private final String columnAlias;

    public HRExportHeadObject(String columnId, String columnAlias) {
        this.columnId = columnId;
        this.columnAlias = columnAlias;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getColumnAlias() {
        return columnAlias;
    }
}
