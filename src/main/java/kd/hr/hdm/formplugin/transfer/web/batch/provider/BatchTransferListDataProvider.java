/*
 * Adds per-bill statistics to each page of the batch-transfer list. getData lets the base provider
 * load the page. addAndSetTransferStatisticsProperty then registers three extra properties on the
 * rows' shared type, runs one query for all batch bills on the page, and indexes their entry
 * collections by id. For each row, transferStatistics counts that bill's entries and joins the
 * person names, and the results are written into the new properties.
 */
package kd.hr.hdm.formplugin.transfer.web.batch.provider;

import java.util.ArrayList;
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
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @Description 人员调动 批量调动管理列表数据提供者
 */
public class BatchTransferListDataProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // The base provider does the list's own paging, so start and limit pass straight through.
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page returns at once, so no extra query is made and the statistics properties
        // are never added to the type.
        if (rows.isEmpty()) {
            return rows;
        }
        // 1.对获取的数据进行处理，添加调动人数等属性
        addAndSetTransferStatisticsProperty(rows);
        return rows;
    }

    /**
     * 对获取的数据进行处理，添加调动人数等属性
     *
     * @param rows 行集合
     */
    private void addAndSetTransferStatisticsProperty(DynamicObjectCollection rows) {
        // 1.新建需要展示的统计数据的属性
        DynamicSimpleProperty transferNumber = new DynamicSimpleProperty("transfernumber", Integer.class, 0);
        DynamicSimpleProperty transferedNumber = new DynamicSimpleProperty("transferednumber", Integer.class, 0);
        DynamicSimpleProperty transferperson = new DynamicSimpleProperty("transferperson", String.class, "");
        // 2.添加到当前对象类型上（多个批量调动单分录的调动人数等属性）
        rows.getDynamicObjectType().addProperty(transferNumber);
        // The properties are added to the collection's type, which every row shares, so this must
        // happen before any row.set on these keys. The defaults 0, 0 and "" stand until a row is
        // assigned.
        rows.getDynamicObjectType().addProperty(transferedNumber);
        rows.getDynamicObjectType().addProperty(transferperson);
        // 3.收集当前页中批量调动单的ID
        List<Long> ids = rows.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        // 4.构建ID的过滤条件
        QFilter idsFilter = new QFilter("id", "in", ids);
        // 5.根据过滤条件查询出所有的调动单
        DynamicObject[] batchTransferList = ITransferBatchService.getInstance().query(TransferPageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        // 6.构建一个临时存储调动单的分录集合的Map
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        // 7.将调动单的分录集合装入到Map中，方便取用
        for (DynamicObject item : batchTransferList) {
            // A single query covers every bill on the page. A row whose id has no match here gets
            // null from the map, and transferStatistics treats that as zero entries.
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }
        // 8.循环实体集合，给上面定义的临时属性赋值
        for (DynamicObject row : rows) {
            // 8.1 获取当前批量调动单的分录集合
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            // 8.2 对分录进行统计，计算每个调动的统计数据
            Map<String, Object> statisticsMap = transferStatistics(entryDyCollection);
            // 8.3 给临时属性赋值
            row.set("transfernumber", statisticsMap.get("transfernumber"));
            row.set("transferednumber", statisticsMap.get("transferednumber"));
            row.set("transferperson", statisticsMap.get("transferperson"));
        }

    }

    /**
     * 对分录进行统计，计算每个调动的统计数据
     *
     * @param entryDyCollection 分录集合
     * @return Map 统计后的数据
     */
    private Map<String, Object> transferStatistics(DynamicObjectCollection entryDyCollection) {
        // Every entry adds to transfernumber, and only entries with status "2" add to
        // transferednumber. Example: statuses "2", "1", "2" with names A, B, C give 3, 2 and
        // "A,B,C".
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        int transferNumber = 0;
        int transferedNumber = 0;
        List<String> personNames = new ArrayList<>();
        // A null collection leaves both counts at 0 and the names list empty, so the row shows 0,
        // 0 and an empty string.
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String transferStatus = item.getString("transferstatus");
                if ("2".equals(transferStatus)) {//调动状态：已调动
                    transferedNumber++;
                }
                transferNumber++;
                personNames.add(item.getString("person.name"));//参与调动人员姓名
            }
        }
        statisticsMap.put("transfernumber", transferNumber);
        statisticsMap.put("transferednumber", transferedNumber);
        // Names keep entry order and are joined by commas with no spaces.
        statisticsMap.put("transferperson", String.join(",", personNames));
        return statisticsMap;
    }
}
