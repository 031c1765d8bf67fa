/*
 * Adds row filling for the query page on top of the shared probation list behaviour. Before a page
 * of rows is packaged, it loads the ask and exam results for the whole page in one batch. It
 * writes their display names into the askresult and examresult text properties and sets an empty
 * regstatus to 1010. When those two result columns are rendered, packageData uses the stored text
 * as the cell value.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegAskResultRepository;
import kd.hr.hdm.business.repository.RegExamResultRepository;
import kd.hr.hdm.common.reg.enums.RegResultEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 试用期人员管理-查询页面插件
 */
public class ProbationPersonCommonQueryListPlugin extends ProbationPersonCommonListPlugin {

    public void beforePackageData(BeforePackageDataEvent event) {
        DynamicObjectCollection collection = event.getPageData();
        if (collection.isEmpty()) {
            return;
        }
        // Ids are collected once per page, so each result repository is queried once for the page
        // rather than once per row.
        List<Long> employeeIds =
                collection.stream().map(dy -> dy.getLong("employee_id")).collect(Collectors.toList());
        Map<Long, DynamicObject> askResultMap =
                RegAskResultRepository.getRepository().queryByPersonIds(employeeIds,
                        new String[]{"person", "askresult"});
        Map<Long, DynamicObject> examResultMap =
                RegExamResultRepository.getRepository().queryByPersonIds(employeeIds,
                        new String[]{"person", "examresult"});
        // 需要获取多语言的字段需要特殊处理
        RegCommonUtil.addTextProps(collection,
                new String[]{"askresult", "examresult"});
        // Result numbers are turned into display names through RegResultEnum. A row with no
        // matching result keeps its askresult or examresult value unchanged.
        collection.forEach(dy -> {
            Long personId = dy.getLong("person_id");
            DynamicObject askResult = askResultMap.get(personId);
            if (!HRObjectUtils.isEmpty(askResult)) {
                dy.set("askresult",
                        RegResultEnum.getNameByNumber(askResult.getString("askresult")));
            }
            DynamicObject examResult = examResultMap.get(personId);
            if (!HRObjectUtils.isEmpty(examResult)) {
                dy.set("examresult",
                        RegResultEnum.getNameByNumber(examResult.getString("examresult")));
            }
            // 转正状态为空时默认为1010
            String regStatus = dy.getString("hrpi_trialperiod.regstatus");
            if (HRStringUtils.isEmpty(regStatus)) {
                dy.set("hrpi_trialperiod.regstatus", "1010");
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // The event source is cast to a column description, and its key decides which columns get
        // a custom format.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "askresult":
            case "examresult":
                // Shows the text written into the row in beforePackageData, so the cell displays
                // the result name.
                event.setFormatValue(event.getRowData().getString(key));
                break;
            default:
                break;
        }
    }


}
