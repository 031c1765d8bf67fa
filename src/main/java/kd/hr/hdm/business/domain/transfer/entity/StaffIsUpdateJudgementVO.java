/*
 * Decides once, in the constructor, whether staffing must be updated. It compares a saved bill
 * with the values in the change page's model: the formatted reality date, and four reference
 * fields compared by id. The result is kept in a final flag read through isUpdate.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 编制是否需更新的判断：页面上的调入组织、岗位、标准岗位、职位或实际调动日期与单据不同时需更新
 */
public class StaffIsUpdateJudgementVO {

    /**
     * 单据字段与信息变更页面字段的对应
     */
    private static final String[][] STAFF_FIELDS = {{"arealityorg", "aorg"}, {"arealityposition", "aposition"},
        {"arealitystposition", "astposition"}, {"arealityjob", "ajob"}};

    private final boolean update;

    public StaffIsUpdateJudgementVO(DynamicObject bill, IDataModel model) {
        // Dates are compared after TransferCommonUtil.formatDate, so two values that format alike
        // count as equal.
        boolean changed = !TransferCommonUtil.formatDate.apply(bill.getDate("realitydate"))
            .equals(TransferCommonUtil.formatDate.apply((java.util.Date) model.getValue("realitydate")));
        for (String[] fields : STAFF_FIELDS) {
            DynamicObject page = (DynamicObject) model.getValue(fields[1]);
            // An empty page field is compared as id 0. Example: bill arealityorg id 100 against
            // page aorg id 100 leaves changed false, while an empty aorg gives 0 and sets changed
            // true.
            changed = changed || !Objects.equals(bill.getLong(fields[0] + ".id"), page == null ? 0L : page.getLong("id"));
        }
        this.update = changed;
    }

    public boolean isUpdate() {
        return update;
    }
}
