/*
 * Drives saves of new and stored transfer apply bills. The tests check which checks block the
 * save, which only raise a tips confirm, and what a confirmed save stores. newBill opens an ADDNEW
 * page with a person, change action 1010 and a plan date, and storedBills counts the bills in the
 * store. Comparing that count with the one bill present at the start shows whether a save went
 * through. Blocking checks show an error and keep the count; tips open hdm_tipsconfirm and store
 * the bill only after OK.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

class TransferBillSaveTest extends TransferPageTestSupport {

    /**
     * Fills the person, change action 1010 and the plan date in that order; tests change fields
     * afterwards to reach each check.
     */
    private static FormView newBill(String person, String planDate) {
        FormView page = open("hdm_transferapply", null, OperationStatus.ADDNEW);
        set(page, "person", person);
        set(page, "affaction", "1010");
        set(page, "plandate", planDate);
        return page;
    }

    /**
     * One bill is stored when a test starts, so 1 means nothing was saved and 2 means one save
     * went through.
     */
    private static int storedBills() {
        return Store.get().loadAll("hdm_transferapply").size();
    }

    @Test
    void blockingChecksCancelTheSaveWithTheirMessage() {
        FormView page = newBill("2", "2026-03-01");
        set(page, "affaction", "null");
        page.invokeOperation("save");
        assertShown("error: 请填写“变动操作”。");
        set(page, "affaction", "1010");
        set(page, "aorg", "32");
        page.invokeOperation("save");
        assertShown("error: 计划调动日期不能早于调入组织的成立日期。");
        set(page, "aorg", "33");
        page.invokeOperation("save");
        assertShown("error: 保存失败：Closed office已禁用。");
        set(page, "aorg", "31");
        set(page, "bemployee", "21");
        // A pending change record for employee 21 blocks the save.
        row("hpfs_chgrecord", "employee", 21L, "status", "pending");
        page.invokeOperation("save");
        assertShown("error: 该员工有未完成的人员变动记录，请处理后再操作。");
        assertEquals(1, storedBills());
        // the same person with another bill on the same plan date: the dates are cleared
        FormView same = newBill("1", "2026-08-01");
        same.invokeOperation("save");
        assertShown("error: 该人员已有同一计划调动日期的调配单DD-0100。");
        assertNull(same.getModel().getValue("plandate"));
        assertEquals(1, storedBills());
    }

    @Test
    void tipOpensTheConfirmAndConfirmingSavesTheBill() {
        // A plan date that differs from DD-0100's only raises a tip, shown as a numbered item in
        // the htmlap label.
        FormView page = newBill("1", "2026-07-01");
        page.invokeOperation("save");
        FormView tips = current();
        assertEquals("hdm_tipsconfirm", tips.getFormShowParameter().getFormId());
        assertEquals("1、该人员另有进行中的调配单DD-0100，是否继续？</br></br>", text(tips, "htmlap"));
        assertEquals(1, storedBills());
        // closing without OK cancels: the dates are cleared and nothing is saved
        tips.close();
        assertNull(page.getModel().getValue("plandate"));
        set(page, "plandate", "2026-07-01");
        set(page, "aposition", "51");
        // After OK the bill is stored at A with a DD- number, and the page turns to VIEW with the
        // submit button shown.
        page.invokeOperation("save");
        Pages.click(current(), "btnok");
        assertEquals(2, storedBills());
        DynamicObject saved = page.getModel().getDataEntity();
        assertEquals("A", stored(saved.getLong("id")).getString("billstatus"));
        assertTrue(saved.getString("billno").startsWith("DD-"));
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, visible(page, "bar_submit"));
    }

    @Test
    void staffAndJobTipsListInOrderAndConfirmingCopiesTheCurrentJob() {
        // This config row goes with the missing-grade tip that the save lists first, ahead of the
        // evaluation job tip.
        row("hdm_transferdevconfig", "side", "out", "fieldkey", "ajobgrade", "enable", true);
        FormView page = newBill("2", "2026-07-01");
        set(page, "aposition", "51");
        set(page, "bevaluationjob", "81");
        page.invokeOperation("save");
        String message = (String) text(current(), "htmlap");
        assertTrue(message.startsWith("1、调入岗位的职级、职等未填写。</br></br>2、检测到“评定职位”"), message);
        Pages.click(current(), "btnok");
        // Confirming copies the current evaluation job 81 into the stored in-side evaluation job.
        assertEquals(81L, stored(page.getModel().getDataEntity().getLong("id")).getLong("aevaluationjob.id"));
    }

    @Test
    void storedBillMustBeSavable() {
        // Bill 100 is stored in a status that may not be saved, so the save is cancelled before
        // any tips confirm opens.
        FormView page = open("hdm_transferapply", 100L, OperationStatus.EDIT);
        page.invokeOperation("save");
        assertShown("error: 单据状态为暂存或待重新提交时才能保存。");
        assertShown("operation save cancelled");
        assertNull(opened("hdm_tipsconfirm"));
    }
}
