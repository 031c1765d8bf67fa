/*
 * Base form plugin for batch import into the entryentity grid. Before the platform writes imported
 * rows, beforeImportEntry tags each row with its end index and the bill's org id. It sends the
 * rows to the subclass's EntryImportController, logs every row the controller returns with
 * validation messages as failed, and removes those rows from the import. Subclasses supply the
 * controller and an extendMethod hook that runs before any row is read.
 */
package kd.hr.hdm.formplugin.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.domain.transfer.batchimport.TransferEntryImportDataBuilder;
import kd.hr.hdm.common.parttime.entity.ValidateContext;

/**
 * @ClassName CommonEntryImportEdit
 * @Description 分录批量导入公共基础插件
 */
public abstract class CommonEntryImportEdit extends HRCoreBaseBillEdit {
    private static final Log LOGGER = LogFactory.getLog(TransferEntryImportDataBuilder.class);

    private static final String EXCELROWINDEX = "excelRowIndex";

    @Override
    public void beforeImportEntry(BeforeImportEntryEventArgs e) {
        LOGGER.info("entryimportedit beforeimportentry start");
        // The subclass hook runs first, before the source rows are read, so anything it changes in
        // the event args is seen by the steps below.
        extendMethod(e);

        Map<String, List<ImportEntryData>> source = (Map)e.getSource();
        List<ImportEntryData> entry = source.get("entryentity");
        // A missing org only fails inside the lambda below. The catch then logs it and removes
        // every row.
        DynamicObject org = (DynamicObject)getModel().getValue("org");
        try {
            List<JSONObject> importData = entry.stream().map((temp) -> {
                JSONObject data = temp.getData();
                // Each row's end index is stored under excelRowIndex and the bill's org id under
                // mainbillorg before the rows reach the controller.
                data.put(EXCELROWINDEX, temp.getEndIndex());
                data.put("mainbillorg", org.getLong("id"));
                return data;
            }).collect(Collectors.toList());
            // 分录日志
            Map<String, List<Object>> logMap = e.getEntryDataMap();
            List<EntryImportWrapper> entryImportWrappers = getEntryImportController().importEntry(importData);
            LOGGER.info("entryimportedit transfer main execute end");
            // Only wrappers with at least one validation message are kept, keyed by the rowNum in
            // the wrapper's JSON; a repeated rowNum keeps the later wrapper.
            Map<Integer, ValidateContext> executeResult = new HashMap<>(16);
            entryImportWrappers.forEach((temp) -> {
                if (temp.getValidateContext().getValidateResult().size() > 0) {
                    executeResult.put(temp.getJsonObject().getInteger("rowNum"), temp.getValidateContext());
                }
            });
            // 取出分录日志
            ImportLogger importLogger = (ImportLogger)logMap.get("entryentity").get(0);

            executeResult.forEach((excelRowIndex, value) -> {
                importLogger.log(excelRowIndex, value.compllexMap2String());
                importLogger.fail();
                // Besides marking a failure, each failed row adds one to the logger's total.
                importLogger.setTotal(importLogger.getTotal() + 1);
            });
            // Failed rows are dropped from the entry list, so the platform imports only rows that
            // passed. Any exception above skips this step and the catch removes all rows.
            Iterator<ImportEntryData> iterator = entry.iterator();

            while(iterator.hasNext()) {
                ImportEntryData entryData = iterator.next();
                // Removal matches on the row data's own rowNum, which must be an Integer equal to
                // the key the controller returned for that row.
                Integer rowNum = (Integer)entryData.getData().get("rowNum");
                if (executeResult.get(rowNum) != null) {
                    iterator.remove();
                }
            }

            LOGGER.info("entryimportedit beforeimportentry end");
        } catch (Exception exception) {
            LOGGER.error("entryimportedit beforeimportentry end", exception);
            // entry is null when the source has no entryentity key; the stream call then fails
            // first and there is nothing to clear.
            if (entry != null) {
                entry.clear();
            }
        }

    }

    protected abstract EntryImportController getEntryImportController();

    protected abstract void extendMethod(BeforeImportEntryEventArgs args);
}
