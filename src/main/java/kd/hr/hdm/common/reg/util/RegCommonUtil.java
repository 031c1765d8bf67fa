/*
 * Collects helpers for list pages: marking columns as fixed, formatting an elapsed time, getting
 * today's date at midnight, and adding text properties to row types so that extra display values
 * can be set.
 */
package kd.hr.hdm.common.reg.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.TextProp;
import kd.bos.list.IListColumn;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 转正列表的公共处理
 */
public final class RegCommonUtil {

    private RegCommonUtil() {
    }

    /**
     * 固定这些列
     */
    public static void fixedListColumns(List<IListColumn> columns, List<String> fixedKeys) {
        // Columns that are not listed keep their current fixed setting; nothing is unfixed.
        columns.stream().filter(column -> fixedKeys.contains(column.getListFieldKey()))
            .forEach(column -> column.setFixed(true));
    }

    /**
     * 处理时长：开始至结束的天数与小时数
     */
    public static String getHandleTime(Date start, Date end) {
        // A negative span is clamped to zero and partial hours are dropped, so 50 hours 30 minutes
        // gives 2 days 2 hours.
        long hours = TimeUnit.MILLISECONDS.toHours(Math.max(0L, end.getTime() - start.getTime()));
        return ResManager.loadKDString("%1$s天%2$s小时", "RegCommonUtil_0", "hr-hdm-common", hours / 24, hours % 24);
    }

    /**
     * 今天（零点）
     */
    public static Date getNowDate() {
        // Truncation uses the default time zone, so the result is local midnight.
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    /**
     * 给列表的行注册展示用的文本字段
     */
    public static void registerCommonProp(DynamicObjectCollection rows, String... props) {
        addTextProps(rows, props);
    }

    /**
     * 给列表的行加上文本字段（已有的不加）
     */
    public static void addTextProps(DynamicObjectCollection rows, String[] props) {
        // The properties are registered on the collection's type, so every row of that type gains
        // them.
        DynamicObjectType type = rows.getDynamicObjectType();
        for (String prop : props) {
            // This check stops a name from being registered twice, so a repeated call with the
            // same names changes nothing.
            if (!type.getProperties().containsKey(prop)) {
                TextProp textProp = new TextProp();
                textProp.setName(prop);
                type.registerSimpleProperty(textProp);
            }
        }
    }
}
