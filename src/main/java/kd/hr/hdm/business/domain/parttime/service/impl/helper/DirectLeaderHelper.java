/*
 * Turns part-time bills into parameter maps for a leader-by-rule lookup, one map per bill in bill
 * order.
 */
package kd.hr.hdm.business.domain.parttime.service.impl.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按汇报规则取直接上级的入参：每张兼职单一条（id 为其临时ID），兼职岗位模式、岗位、行政组织
 */
public final class DirectLeaderHelper {

    private DirectLeaderHelper() {
    }

    public static List<Map<String, Object>> buildParamMap(DynamicObject[] bills, Map<DynamicObject, Long> billIds) {
        List<Map<String, Object>> params = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> param = new HashMap<>(4);
            // billIds is keyed by the bill object itself, so a bill missing from it gets a null
            // id.
            param.put("id", billIds.get(bill));
            param.put("positiontype", bill.getString("apositiontype"));
            param.put("position", bill.getLong("aposition.id"));
            param.put("adminorg", bill.getLong("aadminorg.id"));
            params.add(param);
        }
        return params;
    }
}
