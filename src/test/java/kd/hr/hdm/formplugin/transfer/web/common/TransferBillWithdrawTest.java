/*
 * Checks withdrawing stored bill 100 at status B and opening termination from its page. Withdraw
 * asks first and moves both the stored bill and the page model to A only on yes. It is refused for
 * a bill at another status and on the in side, which is not the originating side.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Pages;
import kd.bos.host.Store;

class TransferBillWithdrawTest extends TransferPageTestSupport {

    @Test
    void submittedBillIsWithdrawnAfterTheConfirm() {
        FormView page = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        Pages.click(page, "bar_unsubmit");
        assertShown("confirm: 撤销后流程将回到暂存状态，是否继续?");
        // A no leaves the stored status at B; only the later yes changes it.
        Host.get().answer("no");
        assertEquals("B", stored(100L).getString("billstatus"));
        Pages.click(page, "bar_unsubmit");
        Host.get().answer("yes");
        assertEquals("A", stored(100L).getString("billstatus"));
        assertShown("success: 撤销成功。");
        assertEquals("A", page.getModel().getValue("billstatus"));
    }

    @Test
    void onlySubmittedOrAuditingBillsMayBeWithdrawn() {
        DynamicObject bill = stored(100L);
        bill.set("billstatus", "A");
        Store.get().save(bill);
        FormView page = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        // At status A the withdraw check refuses, and the operation is cancelled.
        page.invokeOperation("unsubmit");
        assertShown("error: 只可撤销审批状态=已提交/审核中的单据");
        assertShown("operation unsubmit cancelled");
    }

    @Test
    void onlyTheOriginatingSideMayWithdrawAnInBill() {
        FormView page = open("hdm_transferinbill", 100L, OperationStatus.VIEW);
        page.invokeOperation("unsubmit");
        assertShown("error: 只有发起方可以撤销单据。");
        assertEquals("B", stored(100L).getString("billstatus"));
    }

    @Test
    void terminateOpensTheTerminationPageForTheApplyMenu() {
        FormView page = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        // The terminate page receives menuflag apply and the bill id as custom params.
        Pages.click(page, "bar_termination");
        FormShowParameter terminate = opened("hdm_transferterminate");
        assertEquals("apply", terminate.getCustomParam("menuflag"));
        assertEquals(100L, (Long) terminate.getCustomParam("id"));
    }
}
