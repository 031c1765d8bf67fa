/*
 * Extends list loading with two computed columns per bill: regnumber, the count of its entry rows,
 * and regednumber, how many of those carry the already-confirmed status. getData loads one page
 * through the parent provider. It then reloads that page's bills with their entries in a single
 * ID-filtered query and fills both counts on each row.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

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
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.util.RegPageHelperUtil;

/**
 * @description 批量转正申请单列表DataProvider
 */
public class BatchRegListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // 无数据时直接返回
        if (rows.isEmpty()) {
            return rows;
        }
        addAndSetParttimeStatisticsProperty(rows);
        return rows;
    }

    private void addAndSetParttimeStatisticsProperty(DynamicObjectCollection rows) {
        DynamicSimpleProperty regNumber = new DynamicSimpleProperty("regnumber", Integer.class, 0);
        DynamicSimpleProperty regedNumber = new DynamicSimpleProperty("regednumber", Integer.class, 0);
        // The two Integer properties, defaulting to 0, are registered on the page's row type so
        // row.set can write them.
        rows.getDynamicObjectType().addProperty( regNumber);
        rows.getDynamicObjectType().addProperty(regedNumber);
        List<Long> ids = rows.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        QFilter idsFilter = new QFilter("id", "in", ids);
        DynamicObject[] batchParttimeList = IBatchRegBillService.getInstance().query(RegPageHelperUtil.BATCHQUERYFIELD, idsFilter.toArray());
        // Bills are indexed by ID; a row whose bill the query did not return gets null here and
        // therefore counts of 0.
        Map<Long, DynamicObjectCollection> entryDyCollectionMap = new HashMap<>(rows.size());
        for (DynamicObject item : batchParttimeList) {
            entryDyCollectionMap.put(item.getLong("id"), item.getDynamicObjectCollection("entryentity"));
        }
        for (DynamicObject row : rows) {
            DynamicObjectCollection entryDyCollection = entryDyCollectionMap.get(row.getLong("id"));
            Map<String, Object> statisticsMap = regStatistics(entryDyCollection);
            row.set("regnumber", statisticsMap.get("regnumber"));
            row.set("regednumber", statisticsMap.get("regednumber"));
        }
    }

    private Map<String, Object> regStatistics(DynamicObjectCollection entryDyCollection) {
        HashMap<String, Object> statisticsMap = new HashMap<>(2);
        int regNumber = 0;
        int regedNumber = 0;
        // Every entry adds to regnumber, while only entries whose regstatus equals ALREADY_REGED's
        // code add to regednumber; three entries with one confirmed give 3 and 1, and a null
        // collection gives 0 and 0.
        if (Objects.nonNull(entryDyCollection)) {
            for (DynamicObject item : entryDyCollection) {
                String regStatus = item.getString("regstatus");
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
                    regedNumber++;
                }
                regNumber++;
            }
        }
        statisticsMap.put("regnumber", regNumber);
        statisticsMap.put("regednumber", regedNumber);
        return statisticsMap;
    }
}
