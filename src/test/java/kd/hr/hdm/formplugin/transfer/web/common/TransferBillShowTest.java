/*
 * Opens transfer apply and in bills in different states and checks what each page shows. This
 * covers a new bill's defaults, a stored bill's header labels and personal card, and which toolbar
 * buttons are visible. Visibility follows billstatus, transferstatus, originator, the form opened
 * (apply or in side) and whether a workflow exists. Several tests therefore change stored bill
 * 100, save it and open a new page for each state. The change action picker follows the
 * hpfs_bizconfig flag present when the page opens.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Pages;
import kd.bos.host.Store;

class TransferBillShowTest extends TransferPageTestSupport {

    @Test
    void newBillGetsItsDefaultsAndTheAddNewButtons() {
        FormView page = open("hdm_transferapply", null, OperationStatus.ADDNEW);
        DynamicObject bill = page.getModel().getDataEntity();
        // getDataChanged stays false below, so these defaults are filled without marking the model
        // changed.
        assertEquals("0", bill.getString("transferstage"));
        assertEquals(1010L, bill.getLong("aempgroup.id"));
        assertEquals("0", bill.getString("workflowflag"));
        assertEquals("1", bill.getString("postpattern"));
        assertEquals("0", bill.getString("superiorchannel"));
        assertFalse(page.getModel().getDataChanged());
        // A new bill shows save but not submit, and hides the right panel.
        assertEquals(Boolean.TRUE, visible(page, "bar_save"));
        assertEquals(Boolean.FALSE, visible(page, "bar_submit"));
        assertEquals(Boolean.FALSE, visible(page, "rightmainpanel"));
    }

    @Test
    void storedBillShowsHeaderStatusPanelsAndTheBusinessCard() {
        // Bill 100 opened in view shows its number, a status text for its transferstatus, and the
        // change type.
        FormView page = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        assertEquals("DD-0100", text(page, "lblbillnoview"));
        assertEquals("待调动", text(page, "transstatus"));
        assertEquals("Transfer", text(page, "lbltransfertypeedit"));
        assertEquals(Boolean.TRUE, visible(page, "rightmainpanel"));
        // The personal card opens as a page of its own targeting the personcard container, found
        // among all open pages by its form id.
        FormView card = Host.get().allPages().stream()
                .filter(view -> view.getFormShowParameter().getFormId().equals("hdm_personalcard")).findFirst().get();
        assertEquals("personcard", card.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals("Wang Fang", text(card, "lbl_name"));
        assertEquals("Sales", text(card, "lbl_department"));
        assertEquals("Full time", text(card, "lbl_postype"));
        assertEquals("Sales rep", text(card, "lbl_position"));
        assertEquals("岗位：", text(card, "lbl_postpattern"));
    }

    @Test
    void buttonsFollowStatusOriginatorSideAndTransferStatus() {
        // submitted apply bill opened from the apply menu: the originator may withdraw
        FormView apply = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        assertEquals(Boolean.TRUE, visible(apply, "bar_unsubmit"));
        assertEquals(Boolean.TRUE, visible(apply, "bar_termination"));
        // the same bill on the in side, auditing there, not the originator: no withdraw
        FormView in = open("hdm_transferinbill", 100L, OperationStatus.VIEW);
        assertEquals(Boolean.FALSE, visible(in, "bar_unsubmit"));
        assertEquals(Boolean.TRUE, visible(in, "bar_termination"));
        // audited and to take effect: confirm shows; without a workflow the flow chart hides
        DynamicObject bill = stored(100L);
        // The bill is changed in the store and a new page is opened for each state below, so each
        // check sees the saved values.
        bill.set("billstatus", "C");
        bill.set("transferstatus", "4");
        bill.set("isexistsworkflow", false);
        Store.get().save(bill);
        FormView audited = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        assertEquals(Boolean.TRUE, visible(audited, "bar_confirm"));
        assertEquals(Boolean.FALSE, visible(audited, "bar_viewflowchart"));
        // a self-service bill only ever shows the flow chart and close
        bill.set("originator", "4");
        Store.get().save(bill);
        FormView mine = open("hdm_transferapply", 100L, OperationStatus.VIEW);
        assertEquals(Boolean.FALSE, visible(mine, "bar_confirm"));
        assertEquals(Boolean.TRUE, visible(mine, "donothing_close"));
    }

    @Test
    void approvalPageOfAnInBillIsNamedAndHidesTheRightPanel() {
        DynamicObject bill = stored(100L);
        // With originator "1" and the AUDIT custom param, the in-bill page opens as an approval
        // page titled as such and hides the right panel.
        bill.set("originator", "1");
        Store.get().save(bill);
        // The parameter is built by hand so the AUDIT custom param is set before the page opens.
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setFormId("hdm_transferinbill");
        parameter.setPkId(100L);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam(Pages.AUDIT, Boolean.TRUE);
        FormView page = Host.get().open(parameter, null);
        assertEquals("调入审批单", text(page, "lblpersonname"));
        assertEquals(Boolean.FALSE, visible(page, "rightmainpanel"));
    }

    @Test
    void changeActionChoicesFollowTheNewChangeActionFlag() {
        FormView page = open("hdm_transferapply", null, OperationStatus.ADDNEW);
        // Without the new change action flag the page caches "0" under businessvalue, and the
        // picker's first row is the older action.
        assertEquals("0", page.getPageCache().get("businessvalue"));
        assertEquals("Transfer", Pages.f7(page, "affaction").get(0).getString("name"));
        // Once the bizconfig row sets isnewchgaction, a newly opened page offers only the new
        // action.
        kd.bos.host.TestData.row("hpfs_bizconfig", "businesskey", "hdm_transfer_hpfs_new", "isnewchgaction", true);
        page = open("hdm_transferapply", null, OperationStatus.ADDNEW);
        assertEquals(1, Pages.f7(page, "affaction").size());
        assertEquals("Transfer (new)", Pages.f7(page, "affaction").get(0).getString("name"));
        // the transfer page sets no default change action
        assertNull(page.getModel().getValue("affaction"));
    }
}
