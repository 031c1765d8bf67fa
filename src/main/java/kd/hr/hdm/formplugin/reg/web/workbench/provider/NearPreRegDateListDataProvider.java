/*
 * Fills extra display columns on each page of a list of rows keyed by employee file: days left
 * until the pre-regular date, the category, type and status of the matching regularization bill,
 * and the ask and exam results. getData takes the page from the parent provider, runs three bulk
 * queries for the whole page up front, then fills each row from the resulting maps, so the number
 * of queries stays fixed however many rows the page holds. Rows with no match keep those columns
 * unset.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.provider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.business.repository.RegAskResultRepository;
import kd.hr.hdm.business.repository.RegExamResultRepository;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegResultEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 除基准信息还需查询入转调离账单信息类别,入转调离账单信息类型,入转调离账单信息状态
 *
 */
public class NearPreRegDateListDataProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page skips all three repository queries.
        if (rows.isEmpty()) {
            return rows;
        }

        // Each row's id is the employee file id, and the loop reads the bill map with that same
        // id.
        List<Long> erManFileIds = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        Map<Long, DynamicObject> regBillMap =
                RegApplyRepository.getRepository().queryNearPreRegBills(erManFileIds, new String[]{"ermanfile.id", "regcategory.name", "regbilltype", "billstatus"});

        List<Long> employeeIds = rows.stream().map(dy -> dy.getLong("employee_id")).collect(Collectors.toList());
        Map<Long, DynamicObject> askResultMap = RegAskResultRepository.getRepository().queryByPersonIds(employeeIds, new String[] {"person", "askresult"});
        Map<Long, DynamicObject> examResultMap = RegExamResultRepository.getRepository().queryByPersonIds(employeeIds, new String[] {"person", "examresult"});

        // Must run before the loop, which sets these six names on each row.
        RegCommonUtil.addTextProps(rows, new String[]{"preregulardateremain", "regcategory", "regbilltype", "billstatus", "askresult", "examresult"});
        for (DynamicObject row : rows) {
            Date preRegularDate = row.getDate("preregulardate");
            if (preRegularDate != null) {
                // The remaining days come from HRDateTimeUtils.dateDiff with unit d between the
                // current date and the pre-regular date, so a result of 12 is shown as 12天. Rows
                // without a pre-regular date keep this column empty.
                row.set("preregulardateremain", ResManager.loadKDString("%s天", "NearPreRegQueryListPlugin_1", "hr-hdm-formplugin",
                        new Object[]{HRDateTimeUtils.dateDiff("d", RegCommonUtil.getNowDate(), preRegularDate)}));
            }

            DynamicObject regBill = regBillMap.get(row.getLong("id"));
            if (!HRObjectUtils.isEmpty(regBill)) {
                row.set("regcategory", regBill.get("regcategory.name"));
                // Bill type and status are held as codes and replaced here by their display names
                // from the enums.
                row.set("regbilltype", RegBillTypeEnum.getNameByNumber(regBill.getString("regbilltype")));
                row.set("billstatus", RegBillStatusEnum.getName(regBill.getString("billstatus")));
            }

            // Both result maps are read with the row's person.id.
            long personId = row.getLong("person.id");
            DynamicObject askResult = askResultMap.get(personId);
            if (!HRObjectUtils.isEmpty(askResult)) {
                row.set("askresult", RegResultEnum.getNameByNumber(askResult.getString("askresult")));
            }

            DynamicObject examResult = examResultMap.get(personId);
            if (!HRObjectUtils.isEmpty(examResult)) {
                row.set("examresult", RegResultEnum.getNameByNumber(examResult.getString("examresult")));
            }

        }

        return rows;
    }
}
