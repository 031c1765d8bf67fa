/*
 * Serves a probation-review query list: it narrows the rows to the review population, keeps only
 * two review-status options in the list filter, and stamps export file names with the current
 * time. Before a page is packaged, beforePackageData registers two computed properties on the page
 * rows and fills them per row, with one batched repository lookup for the progress column.
 * packageData then shows those stored strings as the display text of the matching columns, so it
 * depends on beforePackageData having run first for the same page.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.hr.hdm.business.repository.RegExamDetailsRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegAskExamQueryListCommonPlugin;

/**
 * @Description:列表 - 转正考核查询
 */
public class RegExamQueryListPlugin extends RegAskExamQueryListCommonPlugin {
    @Override
    public void setFilter(SetFilterEvent event) {
        // The parent filters are kept and the review filter is appended, so the list shows only
        // rows that meet both.
        super.setFilter(event);
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getRegExamQFilters(null);
        event.getQFilters().add(filter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        // Only the review-status column is trimmed; every other column keeps the combo options the
        // parent set.
        if (HRStringUtils.equals(listFieldKey, "hrpi_trialperiod.examstatus")) {//考核状态
            List<ValueMapItem> comboItems = args.getComboItems();
            // The loop walks backwards so removing an item does not shift the items still to be
            // visited; an item is kept only when its value is 1020 or 1030.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!(HRStringUtils.equals(value, "1020") || HRStringUtils.equals(value, "1030"))) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }


    public void afterExportFile(ExportFileEvent evt) {
        // The timestamp pattern MMddHHmmss gives ten digits of month, day, hour, minute and
        // second, which fill the %s in the localized file name.
        evt.setFileName(ResManager.loadKDString("引出列表_转正考评_%s", "RegExamQueryListPlugin_0", "hr-hdm-formplugin", HRDateTimeUtils.format(new Date(), "MMddHHmmss")));
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);

        DynamicObjectCollection collection = event.getPageData();//本页数据
        // An empty page returns here, which skips the registration and the repository query that
        // would otherwise get an empty id list.
        if (collection.isEmpty()) return;

        // Both computed properties are registered on the page rows so the set calls below have a
        // property to write to on each row.
        RegCommonUtil.registerCommonProp(collection,
                "preregdateremaindays",//距离预计转正日期剩余天数
                "eaxmcompprogress"//转正考核完成进度
        );

        // All employee ids on the page are collected first so progress is fetched in one call
        // instead of once per row.
        List<Long> employeeIds = collection.stream().map(dy -> dy.getLong("employee_id")).collect(Collectors.toList());
        Map<Long, String> examCompProgressMap = RegExamDetailsRepository.getRepository().getExamCompProgress(employeeIds);
        collection.forEach(dy -> {
            Date preRegularDate = dy.getDate("hrpi_trialperiod.preregulardate");
            // Rows with no expected regularization date leave the remaining-days column unset;
            // otherwise the day difference from today to that date fills the localized "%s天" text.
            if (preRegularDate != null) {
                dy.set("preregdateremaindays", ResManager.loadKDString("%s天", "RegExamQueryListPlugin_1", "hr-hdm-formplugin", HRDateTimeUtils.dateDiff("d", RegCommonUtil.getNowDate(), preRegularDate)));
            }
            Long employeeId = dy.getLong("employee_id");
            // An employee missing from the progress map gets null in this column.
            dy.set("eaxmcompprogress", examCompProgressMap.get(employeeId));
        });

    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // The column being packaged is taken from the event source, and its key decides which
        // stored row value becomes the display text.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "preregdateremaindays":
                // The text comes from the value written in beforePackageData; a row where it was
                // not set yields no text here.
                event.setFormatValue(event.getRowData().getString("preregdateremaindays"));
                break;
            case "eaxmcompprogress":
                event.setFormatValue(event.getRowData().getString("eaxmcompprogress"));
                break;
            default:
                break;
        }
    }

}
