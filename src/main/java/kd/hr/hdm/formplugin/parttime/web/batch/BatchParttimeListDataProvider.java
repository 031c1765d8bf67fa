/*
 * Extends the list's data loading to add two count columns to each batch row: how many part-time
 * entries the batch holds and how many of them have part-time status "1". After loading a page, it
 * queries all batches on that page in one call, maps each batch id to its entries and counts them
 * row by row.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBatchService;
import kd.hr.hdm.common.parttime.util.ParttimePageHelperUtil;

/**
 * 批量兼职申请列表数据Provider，用以添加列表头的兼职包含人数和已兼职数字段
 *
 */
public class BatchParttimeListDataProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page returns at once, which also avoids a query with an empty id list.
        if (rows.isEmpty()) {
            return rows;
        }
        addAndSetParttimeStatisticsProperty(rows);
        return rows;
    }
    private void addAndSetParttimeStatisticsProperty(DynamicObjectCollection rows) {
        // 在rows中添加统计的兼职包含人数和已兼职人数字段
        DynamicSimpleProperty parttimeNumber = new DynamicSimpleProperty("parttimenumber", Integer.class, 0);
        DynamicSimpleProperty parttimedNumber = new DynamicSimpleProperty("parttimednumber", Integer.class, 0);
        // Both columns are added to the row type with default 0 before any row is set.
        rows.getDynamicObjectType().addProperty(parttimeNumber);
        rows.getDynamicObjectType().addProperty(parttimedNumber);
        List<Long> ids = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchParttimeList = IParttimeBatchService.getInstance().query(ParttimePageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        // One lookup by batch id replaces a query per row.
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        // 获取到每个批量兼职申请单下兼职单的兼职状态及相关信息
        for (DynamicObject item : batchParttimeList) {
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }
        for (DynamicObject row : rows) {
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            // A batch not returned by the query gives a null collection, and its row shows 0 and
            // 0.
            Map<String, Object> statisticsMap = parttimeStatistics(entryDyCollection);
            row.set("parttimenumber", statisticsMap.get("parttimenumber"));
            row.set("parttimednumber", statisticsMap.get("parttimednumber"));
        }
    }
    /**
     * 统计兼职包含人数和已兼职人数
     *
     * @param entryDyCollection 兼职申请单分录动态对象集合
     * @return 包含兼职包含人数和已兼职人数的统计结果
     */
    private Map<String, Object> parttimeStatistics(DynamicObjectCollection entryDyCollection) {
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        int parttimeNumber = 0;
        int parttimeedNumber = 0;
        // For entries with statuses "1", "0", "1" the loop gives 3 entries and 2 with status "1".
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String parttimeStatus = item.getString("parttimestatus");
                if ("1".equals(parttimeStatus)) {
                    parttimeedNumber++;
                }
                parttimeNumber++;
            }
        }
        statisticsMap.put("parttimenumber", parttimeNumber);
        statisticsMap.put("parttimednumber", parttimeedNumber);
        return statisticsMap;
    }
}
