/*
 * Reads regularization bills from hdm_regbasebill in three forms: raw, keyed by id, or reduced to
 * the current bill for each personnel file. queryWaitRegBills and queryNearPreRegBills both
 * delegate to queryCurrentBills and give the same result for the same arguments. The returned maps
 * are LinkedHashMaps, so they iterate in the order the rows came back.
 */
package kd.hr.hdm.business.repository;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * 转正单（含批量转正的分录）仓储
 */
public final class RegApplyRepository {

    private static final RegApplyRepository INSTANCE = new RegApplyRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regbasebill");

    private RegApplyRepository() {
    }

    public static RegApplyRepository getRepository() {
        return INSTANCE;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return helper.query(fields, filters);
    }

    /**
     * 单据ID -> 单据
     */
    public Map<Long, DynamicObject> queryByIds(String[] fields, List<Long> ids) {
        // Keys follow the row order of the query, not the order of ids; ids with no row are
        // absent.
        Map<Long, DynamicObject> bills = new LinkedHashMap<>(ids.size());
        Arrays.stream(helper.query(String.join(",", fields), new QFilter[] {new QFilter("id", "in", ids)}))
            .forEach(bill -> bills.put(bill.getLong("id"), bill));
        return bills;
    }

    /**
     * 到期人员的转正单：档案ID -> 其最新的、未废弃的转正单
     */
    public Map<Long, DynamicObject> queryWaitRegBills(List<Long> erManFileIds, String[] fields) {
        return queryCurrentBills(erManFileIds, fields);
    }

    /**
     * 近期预计转正人员的转正单：档案ID -> 其最新的、未废弃的转正单
     */
    public Map<Long, DynamicObject> queryNearPreRegBills(List<Long> erManFileIds, String[] fields) {
        return queryCurrentBills(erManFileIds, fields);
    }

    private Map<Long, DynamicObject> queryCurrentBills(List<Long> erManFileIds, String[] fields) {
        Map<Long, DynamicObject> bills = new LinkedHashMap<>(erManFileIds.size());
        // createtime is added to the fields and rows are sorted newest first. putIfAbsent then
        // keeps the newest bill for each file that is neither abandoned nor deleted. For one file
        // with an older and a newer such bill, only the newer one remains.
        Arrays.stream(helper.query(String.join(",", fields) + ",createtime", new QFilter[] {
            new QFilter("ermanfile", "in", erManFileIds), new QFilter("billstatus", "not in",
                Arrays.asList(RegBillStatusEnum.ABANDONED.getCode(), RegBillStatusEnum.DELETED.getCode()))},
            "createtime desc")).forEach(bill -> bills.putIfAbsent(bill.getLong("ermanfile.id"), bill));
        return bills;
    }
}
