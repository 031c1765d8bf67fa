/*
 * Adds a handle-time column to each page of postponement rows. getData loads the page from the
 * parent provider and fetches the postponement start and end times of the matching bills in one
 * query. It then writes the formatted duration on each row.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.provider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

public class ProDelayWaitHandleListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }

        List<Long> ids = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryByIds(new String[]{"postponeaskstarttime", "postponeaskendtime"}, ids);

        // 动态追加处理时长文本属性
        IDataEntityType dataEntityType = rows.get(0).getDataEntityType();
        // The handletime property is appended to the first row's entity type before any row is
        // written, and the loop relies on it when setting handletime on each row.
        TextProp handleTimeProp = new TextProp();
        handleTimeProp.setName("handletime");
        dataEntityType.getProperties().add(handleTimeProp);

        for (DynamicObject row : rows) {
            DynamicObject regBill = regBillMap.get(row.getLong("id"));
            // Rows without a bill or a start time are skipped and keep handletime unset.
            if (HRObjectUtils.isEmpty(regBill)) {
                continue;
            }
            Date startTime = regBill.getDate("postponeaskstarttime");
            if (startTime == null) {
                continue;
            }
            Date endTime = regBill.getDate("postponeaskendtime");
            // With no end time, the duration is measured up to the current time.
            String handleTime = RegCommonUtil.getHandleTime(startTime, endTime != null ? endTime : new Date());
            row.set("handletime", handleTime);
        }

        return rows;
    }

}
