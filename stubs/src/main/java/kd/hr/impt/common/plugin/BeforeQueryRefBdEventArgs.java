// Stand-in for the host platform's event before an imported reference field looks up its rows: the field, the
// entity it refers to, the bills imported and the filters of the lookup.
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImportBillData;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {

    private final String entityId;
    private final String fieldId;
    private final String baseDataName;
    private final List<ImportBillData> billDataList;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String entityId, String fieldId, String baseDataName,
            List<ImportBillData> billDataList, QFilter[] filters) {
        this.entityId = entityId;
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.billDataList = billDataList;
        this.filters = filters;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    /** Whether the lookup is for an import (not an update of existing bills). */
    public boolean isImportInvoke() {
        return true;
    }

    public List<ImportBillData> getBillDataList() {
        return billDataList;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
