/*
 * Configures the query list for regularisation inquiries. It appends a repository filter to the
 * list's filters and trims the inquiry status dropdown to two values. It names exported files with
 * a timestamp. For each page of rows, beforePackageData adds two temporary text columns: days left
 * until the expected regularisation date and inquiry completion progress. packageData then shows
 * those stored strings as the columns' display values.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegAskDetailsRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegAskExamQueryListCommonPlugin;

public class RegAskQueryListPlugin extends RegAskExamQueryListCommonPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // The filter comes from the repository, called with a null argument, and is added after
        // any filters set by the parent plugin.
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getRegAskQFilters(null);
        event.getQFilters().add(filter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if (HRStringUtils.equals(listFieldKey, "hrpi_trialperiod.askstatus")) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // Walking from the end means a removal never shifts an item that has not been visited
            // yet.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                // 仅保留 1020、1030 两种状态
                if (!(HRStringUtils.equals(value, "1020") ||
                        HRStringUtils.equals(value, "1030"))) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    public void afterExportFile(ExportFileEvent evt) {
        //设置导出文件名
        evt.setFileName(String.format(ResManager.loadKDString("引出列表_转正问询_%1$s", "RegAskQueryListPlugin_0", "hr-hdm-formplugin"),
                HRDateTimeUtils.format(new Date(), "MMddHHmmss")));
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        DynamicObjectCollection collection = event.getPageData();
        // An empty page skips the repository query and the extra columns.
        if (collection.isEmpty()) {
            return;
        }
        // 获取转正问询完成进度
        List<Long> employeeIds = collection.stream().map(dy -> dy.getLong("employee_id"))
                .collect(Collectors.toList());
        // One query for every employee on the page. An employee missing from the result gets a
        // null progress value.
        Map<Long, String> askCompProgressMap = RegAskDetailsRepository.getRepository().getAskCompProgress(employeeIds);

        // 注册展示用的临时字段
        RegCommonUtil.registerCommonProp(collection, new String[]{"preregdateremaindays", "askcompprogress"});
        collection.forEach(dy -> {
            // 预计转正日剩余天数=预计转正日-当前日期
            Date preRegularDate = dy.getDate("hrpi_trialperiod.preregulardate");
            if (preRegularDate != null) {
                // The remaining days are dateDiff in days from today to the expected date, wrapped
                // in a localised label. A row with no expected date leaves the field unset.
                dy.set("preregdateremaindays", ResManager.loadKDString("%s天",
                        "RegAskQueryListPlugin_1", "hr-hdm-formplugin",
                        HRDateTimeUtils.dateDiff("d", RegCommonUtil.getNowDate(), preRegularDate)));
            }
            // 问询完成进度
            Long employeeId = dy.getLong("employee_id");
            dy.set("askcompprogress", askCompProgressMap.get(employeeId));
        });
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        // Only the two temporary columns take their display text from the stored row string. Other
        // columns keep the default formatting.
        switch (key) {
            case "preregdateremaindays":
            case "askcompprogress":
                event.setFormatValue(event.getRowData().getString(key));
                break;
            default:
                break;
        }
    }
}
