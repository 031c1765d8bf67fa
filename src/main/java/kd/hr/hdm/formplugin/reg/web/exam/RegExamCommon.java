/*
 * Turns evaluation entry rows into nested maps grouped by evaluation type, and maps a star score
 * to a localized grade label. Both are static helpers on a class that cannot be instantiated and
 * keeps no state. The grouping returns one map per type, and each type map carries an examitemlist
 * of item maps in row order.
 */
package kd.hr.hdm.formplugin.reg.web.exam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;

/**
 * 考评共用：考评内容的解析与等级
 */
public final class RegExamCommon {

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private RegExamCommon() {
    }

    /**
     * 考评分录按考评类型分组（保持分录顺序）：examtypeid、examtypename 及其 examitemlist（examitemid、examitemname、examscore）
     */
    public static List<Map<String, Object>> parseEntryEntityData(DynamicObjectCollection entryEntity) {
        // The LinkedHashMap is keyed by type id, so types keep the order in which their first row
        // appears, and a type seen again reuses its map instead of starting a new group. Example:
        // rows typed A, B, A give [A with two items, B with one].
        Map<Long, Map<String, Object>> examTypes = new LinkedHashMap<>();
        for (DynamicObject row : entryEntity) {
            DynamicObject examType = row.getDynamicObject("examtype");
            DynamicObject examItem = row.getDynamicObject("examitem");
            // The lambda runs only on the first row of each type, so the type name comes from that
            // row; examtype and examitem must be non-null on every row, or the getLong calls throw
            // a NullPointerException.
            Map<String, Object> examTypeMap = examTypes.computeIfAbsent(examType.getLong("id"), id -> {
                Map<String, Object> type = new LinkedHashMap<>();
                type.put("examtypeid", id);
                type.put("examtypename", examType.getString("name"));
                type.put("examitemlist", new ArrayList<Map<String, Object>>());
                return type;
            });
            Map<String, Object> examItemMap = new LinkedHashMap<>();
            examItemMap.put("examitemid", examItem.getLong("id"));
            examItemMap.put("examitemname", examItem.getString("name"));
            examItemMap.put("examscore", row.getInt("entryscore"));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> examItems = (List<Map<String, Object>>) examTypeMap.get("examitemlist");
            examItems.add(examItemMap);
        }
        // Returns the groups in insertion order; an empty entry collection gives an empty list.
        return new ArrayList<>(examTypes.values());
    }

    /**
     * 分数（星数）的等级：0 为未评价
     */
    public static String getGradeText(int score) {
        // Scores 1 to 4 map to one label each; 5 and every value outside 0 to 4, negatives
        // included, fall to the default label.
        switch (score) {
            case 0:
                return ResManager.loadKDString("未评价", "RegExamCommon_0", "hr-hdm-formplugin");
            case 1:
                return ResManager.loadKDString("很差", "RegExamCommon_1", "hr-hdm-formplugin");
            case 2:
                return ResManager.loadKDString("较差", "RegExamCommon_2", "hr-hdm-formplugin");
            case 3:
                return ResManager.loadKDString("一般", "RegExamCommon_3", "hr-hdm-formplugin");
            case 4:
                return ResManager.loadKDString("良好", "RegExamCommon_4", "hr-hdm-formplugin");
            default:
                return ResManager.loadKDString("优秀", "RegExamCommon_5", "hr-hdm-formplugin");
        }
    }
}
