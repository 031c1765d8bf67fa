package kd.hr.hdm.common.reg.util;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.IListColumn;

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
        columns.stream().filter(column -> fixedKeys.contains(column.getListFieldKey()))
            .forEach(column -> column.setFixed(true));
    }

    /**
     * 处理时长：开始至结束的天数与小时数
     */
    public static String getHandleTime(Date start, Date end) {
        long hours = TimeUnit.MILLISECONDS.toHours(Math.max(0L, end.getTime() - start.getTime()));
        return ResManager.loadKDString("%1$s天%2$s小时", "RegCommonUtil_0", "hr-hdm-common", hours / 24, hours % 24);
    }
}
