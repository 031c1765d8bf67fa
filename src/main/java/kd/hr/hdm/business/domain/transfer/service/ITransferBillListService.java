/*
 * Builds the failure-detail export for a batch operation's confirm page. The header is a list of
 * columnId/columnAlias pairs for three columns. Each data row is keyed by the same three column
 * ids (billno, name, reason), so rows line up with the header. A row is made only for a DataDiv
 * whose validation recorded results.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调配列表服务：批量操作确认页面的失败明细 Excel（表头 columnId/columnAlias，每张未通过校验的单据一行）
 */
public interface ITransferBillListService {

    /**
     * Each call creates a new anonymous instance that has only the default methods.
     */
    static ITransferBillListService getInstance() {
        return new ITransferBillListService() {
        };
    }

    default List<Map<String, String>> initCommitConfirmExcelHead(String keyWords, String menuFlag,
        String confirmPageId) {
        // keyWords is passed as the argument for the %s in the reason column's alias. The column
        // order here is the order the Excel columns get.
        String[][] columns = {{"billno", ResManager.loadKDString("单据编号", "ITransferBillListService_0", "hr-hdm-business")},
            {"name", ResManager.loadKDString("姓名", "ITransferBillListService_1", "hr-hdm-business")},
            {"reason", ResManager.loadKDString("%s失败原因", "ITransferBillListService_2", "hr-hdm-business", keyWords)}};
        List<Map<String, String>> head = new ArrayList<>(columns.length);
        for (String[] column : columns) {
            Map<String, String> headColumn = new LinkedHashMap<>(2);
            headColumn.put("columnId", column[0]);
            headColumn.put("columnAlias", column[1]);
            head.add(headColumn);
        }
        return head;
    }

    default List<Map<String, Object>> initCommitConfirmExportData(List<DataDiv> dataDivs, String menuFlag,
        String confirmPageId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DataDiv dataDiv : dataDivs) {
            // A DataDiv with no validate results passed its checks and gets no row. An empty
            // dataDivs list gives an empty row list.
            if (dataDiv.getValidatorContext().getValidateResult().isEmpty()) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(4);
            row.put("billno", dataDiv.getDynamicObject().getString("billno"));
            row.put("name", dataDiv.getDynamicObject().getString("person.name"));
            // The reason cell is the whole validator context rendered by map2String, so all
            // messages for one bill share a single cell.
            row.put("reason", dataDiv.getValidatorContext().map2String());
            rows.add(row);
        }
        return rows;
    }
}
