/*
 * Keeps an employee's inquiry records in step with the inquiry details sent to reviewers. On
 * submit, each replied detail is marked inside the transaction before it is stored. At the end of
 * the transaction, follow recomputes one employee's status and conclusion from the newest details
 * and writes them to the result row, the process row and the current trial-period row. On save
 * from the launch page, the employee's result row is found or created, the chosen details are
 * linked to it, and follow runs. Subclasses reuse this flow and change only the entities, the
 * field prefix and four hooks: replied before submit, started and sent before saving, and scored
 * inside follow.
 */
package kd.hr.hdm.opplugin.reg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;

/**
 * 转正问询的操作：发起（问询人选择页面的 save）登记员工的转正进程与问询结果，发出的明细关联该结果；回复（submit）的明细为已反馈（1030）。
 * 问询结果、转正进程与试用期的问询状态随最新明细的反馈：都已反馈为 1030，否则 1020（没有最新明细时为未发起 1010）；有不同意（0）的反馈为不同意转正（0），否则有同意（1）的为同意转正（1）
 */
public class RegAskOp extends AbstractOperationServicePlugIn {

    /**
     * Helper for detail rows; protected, so subclasses and RegRetractOp in the same package can
     * load and update details through it.
     */
    protected final HRBaseServiceHelper details;

    /**
     * Helper for the result row; row looks it up by bemployee, so follow and a launch both reuse
     * the row already stored for an employee.
     */
    protected final HRBaseServiceHelper results;

    /**
     * Prefix for the per-kind fields: with ask, follow writes askstatus and askresult, and a
     * subclass's prefix selects its own pair.
     */
    private final String kind;

    public RegAskOp() {
        // Default wiring: inquiry detail and result helpers with the ask prefix.
        this(RegAskServiceHelper.DETAILS_SERVICE_HELPER, RegAskServiceHelper.RESULT_SERVICE_HELPER, "ask");
    }

    /**
     * Lets a subclass run the whole flow against other entities and another field prefix.
     */
    protected RegAskOp(HRBaseServiceHelper details, HRBaseServiceHelper results, String kind) {
        this.details = details;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only submit marks details here; save and other keys pass through this method unchanged.
        if ("submit".equals(e.getOperationKey())) {
            for (DynamicObject detail : e.getDataEntities()) {
                // Set before the detail is stored, so the query in follow at the end of the
                // transaction already counts this detail as replied.
                detail.set("status", "1030");
                detail.set("finshtime", new Date());
                // The hook runs after the common fields are set, so an override can read or
                // overwrite them.
                replied(detail);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Any key but save only refreshes each detail's employee; an employee with several details
        // in one operation is recomputed once per detail.
        if (!"save".equals(e.getOperationKey())) {
            for (DynamicObject detail : e.getDataEntities()) {
                follow(detail.getLong("bemployee"), detail.getLong("person.id"));
            }
            return;
        }
        // The launch page passes the ids as string variables; Long.valueOf throws
        // NumberFormatException if either is missing or not numeric.
        Long employeeId = Long.valueOf(getOption().getVariableValue("employee"));
        Long personId = Long.valueOf(getOption().getVariableValue("person"));
        // Reuses the employee's stored result row if there is one, so repeated launches keep a
        // single result per employee.
        DynamicObject result = row(results, employeeId, personId);
        // Only the first data entity is handed over as the launch page data.
        started(result, e.getDataEntities()[0]);
        // The result is saved before any detail is linked to it, so the details point at a stored
        // row.
        results.save(new DynamicObject[] {result});
        // detailMap is a JSON object; only its values, the detail ids, are used, and the details
        // are loaded in one batch.
        DynamicObject[] sent = details.loadDynamicObjectArray(JSONObject.parseObject(getOption().getVariableValue(
            "detailMap")).values().toArray());
        for (DynamicObject detail : sent) {
            // The link is set before the hook, so sent can read result fields such as those
            // written in started.
            detail.set("result", result);
            sent(detail, result);
        }
        // The linked details are written before follow, which reads details back by query.
        details.update(sent);
        follow(employeeId, personId);
    }

    /**
     * 回复的明细（提交前）
     */
    protected void replied(DynamicObject detail) {
    }

    /**
     * 发起时的结果（保存前），page 为发起页面的数据
     */
    protected void started(DynamicObject result, DynamicObject page) {
    }

    /**
     * 发出的明细（保存前）
     */
    protected void sent(DynamicObject detail, DynamicObject result) {
    }

    /**
     * 结果的得分，replied 为已反馈的最新明细
     */
    protected void scored(DynamicObject result, List<DynamicObject> replied) {
    }

    /**
     * 员工的行：没有时新建
     */
    private static DynamicObject row(HRBaseServiceHelper helper, Long employeeId, Long personId) {
        // Lookup is by employee only; personId is used only when a new row has to be created.
        DynamicObject row = helper.loadDynamicObject(new QFilter[] {new QFilter("bemployee", "=", employeeId)});
        if (row == null) {
            // A new row is not saved here, so every caller saves it itself; until saved its id is
            // 0, which follow uses to spot a fresh process row.
            row = helper.generateEmptyDynamicObject();
            row.set("bemployee", employeeId);
            row.set("person", personId);
        }
        return row;
    }

    private static boolean opinion(List<DynamicObject> replied, String opinion) {
        // True when any replied detail's opinion equals the given code; an empty list gives false.
        return replied.stream().anyMatch(detail -> opinion.equals(detail.getString("opinion")));
    }

    /**
     * Package-private so RegRetractOp can rerun the recomputation after a retract.
     */
    void follow(Long employeeId, Long personId) {
        // Only details flagged as newest count, so earlier rounds or retracted details drop out of
        // the totals.
        DynamicObject[] newest = details.query("status,opinion,score", new QFilter[] {
            new QFilter("bemployee", "=", employeeId), new QFilter("isnewest", "=", Boolean.TRUE)});
        // A detail counts as replied only with status 1030.
        List<DynamicObject> replied = Arrays.stream(newest).filter(detail -> "1030".equals(detail.getString("status")))
            .collect(Collectors.toList());
        // Example: three newest details, two replied, gives 1020; three of three gives 1030; no
        // newest details at all gives 1010.
        String status = newest.length == 0 ? "1010" : replied.size() == newest.length ? "1030" : "1020";
        // One disagreement outweighs any number of agreements: replied opinions 1, 1, 0 give 0,
        // while 1, 1 give 1.
        String conclusion = opinion(replied, "0") ? "0" : opinion(replied, "1") ? "1" : "";
        DynamicObject result = row(results, employeeId, personId);
        // Overwritten on every call, so the conclusion follows the current newest details rather
        // than accumulating.
        result.set(kind + "result", conclusion);
        // Scoring sees only replied details and runs before the save, so its fields go out in the
        // same save as the conclusion.
        scored(result, replied);
        results.save(new DynamicObject[] {result});
        DynamicObject process = row(RegProcessServiceHelper.PROCESS_SERVICE_HELPER, employeeId, personId);
        // An id of 0 marks a process row created just now by row; only then is its probation
        // status filled in from the employee.
        if (process.getLong("id") == 0L) {
            process.set("regstatus", RegProcessServiceHelper.getRegStatusByEmployee(employeeId));
        }
        process.set(kind + "status", status);
        process.set(kind + "result", conclusion);
        RegProcessServiceHelper.PROCESS_SERVICE_HELPER.save(new DynamicObject[] {process});
        // Trial periods are versioned: only the row with iscurrentversion 1 gets the status, and
        // an employee without one is skipped.
        HRBaseServiceHelper trialPeriods = new HRBaseServiceHelper("hdm_trialperiod");
        DynamicObject trialPeriod = trialPeriods.loadDynamicObject(new QFilter[] {
            new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        if (trialPeriod != null) {
            trialPeriod.set(kind + "status", status);
            trialPeriods.updateOne(trialPeriod);
        }
    }
}
