// Stand-in for the host platform's event before the rows that passed are written into the entry.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class BeforeBackFillDataEventArgs {

    private final List<ImportBillData> rowData;

    public BeforeBackFillDataEventArgs(List<ImportBillData> rowData) {
        this.rowData = rowData;
    }

    public List<ImportBillData> getRowData() {
        return rowData;
    }
}
