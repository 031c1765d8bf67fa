/*
 * Runs the inquiry flow of RegAskOp for evaluations, writing exam-prefixed fields and filling all
 * four hooks. A launch copies the chosen template and calculation type to the result and gives
 * each sent detail one score row per template item; a reply totals those rows into the detail's
 * score; follow then stores the aggregate on the result.
 */
package kd.hr.hdm.opplugin.reg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;

/**
 * 转正考评的操作：同问询，另有考评模板与计算方式。发起时结果用所选模板（换模板则之前已反馈的考评废弃），新明细按模板的考评项各一行（未评价 0 分）；
 * 回复的明细得分为各项星数之和；结果得分按计算方式：2 为已反馈考评得分之和，其余为其平均
 */
public class RegExamOp extends RegAskOp {

    public RegExamOp() {
        super(RegExamServiceHelper.DETAILS_SERVICE_HELPER, RegExamServiceHelper.RESULT_SERVICE_HELPER, "exam");
    }

    @Override
    protected void replied(DynamicObject detail) {
        // Marks the detail as evaluated; score is the sum of entryscore over all rows, e.g. rows
        // of 4, 5 and 3 give 12, and no rows give 0.
        detail.set("iscomment", Boolean.TRUE);
        detail.set("score", BigDecimal.valueOf(detail.getDynamicObjectCollection("entryentity").stream()
            .mapToInt(row -> row.getInt("entryscore")).sum()));
    }

    @Override
    protected void started(DynamicObject result, DynamicObject page) {
        // On a template change only replied newest details are taken out of the newest set, so
        // their old-template scores stop counting in follow while unreplied ones remain.
        if (result.getLong("template.id") != page.getLong("template.id")) {
            DynamicObject[] handled = details.loadDynamicObjectArray(new QFilter[] {
                new QFilter("bemployee", "=", result.getLong("bemployee.id")),
                new QFilter("isnewest", "=", Boolean.TRUE), new QFilter("status", "=", "1030")});
            for (DynamicObject detail : handled) {
                detail.set("isnewest", Boolean.FALSE);
            }
            details.update(handled);
        }
        // Written after the comparison, which needs the previous template id still on the result.
        result.set("template", page.getLong("template.id"));
        result.set("calculatetype", page.getString("calculatetype"));
    }

    @Override
    protected void sent(DynamicObject detail, DynamicObject result) {
        // Loaded per sent detail by the result's template id, which started has already set
        // because it runs first.
        DynamicObject template = new HRBaseServiceHelper("hdm_regtestmodel").loadDynamicObject(
            result.getLong("template.id"));
        for (DynamicObject item : template.getDynamicObjectCollection("entryentity")) {
            DynamicObject row = detail.getDynamicObjectCollection("entryentity").addNew();
            row.set("examtype", item.get("regexamtype"));
            row.set("examitem", item.get("regexamitem"));
            // Each item starts at 0, so a reply's sum counts only the items actually rated.
            row.set("entryscore", 0);
        }
    }

    @Override
    protected void scored(DynamicObject result, List<DynamicObject> replied) {
        // Sum of the replied scores; an empty list gives zero.
        BigDecimal total = replied.stream().map(detail -> detail.getBigDecimal("score")).reduce(BigDecimal.ZERO,
            BigDecimal::add);
        // Example: scores 10, 11 and 12 give 33 with calculatetype 2, otherwise 11.00; 10 and 11
        // average to 10.50, two places, half up. An empty list stores zero and skips the division.
        result.set("examscore", "2".equals(result.getString("calculatetype")) || replied.isEmpty() ? total
            : total.divide(BigDecimal.valueOf(replied.size()), 2, RoundingMode.HALF_UP));
    }
}
