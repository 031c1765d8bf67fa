// Stand-in for the host platform's event before an imported entry reference looks up its rows.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeQueryRefBdEventArgs extends kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs {

    public BeforeQueryRefBdEventArgs(String entityId, String fieldId, String baseDataName,
            List<ImportBillData> billDataList, QFilter[] filters) {
        super(entityId, fieldId, baseDataName, billDataList, filters);
    }
}
