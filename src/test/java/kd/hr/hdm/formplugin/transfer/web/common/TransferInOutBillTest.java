/*
 * Drives the transfer-in and transfer-out lists and bills, and the mobile approval page, through
 * the test host, and checks what the pages show, the messages they log and the rows they save.
 * JUnit runs the superclass @BeforeEach first, so each test gets a reset host loaded with
 * transfer-data.json and then a store reset to hold only transfer-inout-data.json. In that data
 * bill 303 lists on both sides, 302 only on the out side and 301 only on the in side.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** Transfer-in and transfer-out lists and bills, and the mobile approval page of a transfer bill. */
class TransferInOutBillTest extends TransferPageTestSupport {

    @BeforeEach
    void inOutData() throws Exception {
        // Drops the data the superclass setup loaded, so the lists below show only the rows of
        // this file.
        Store.reset();
        Store.get().loadFile("src/test/resources/transfer-inout-data.json");
    }

    private static ListView list(String side) {
        ListShowParameter parameter = new ListShowParameter();
        // Form ids are built from the side: "out" gives hdm_transferoutbilllist over
        // hdm_transferoutbill, and the same side text goes in menuflag.
        parameter.setFormId("hdm_transfer" + side + "billlist");
        parameter.setBillFormId("hdm_transfer" + side + "bill");
        parameter.setCustomParam("menuflag", side);
        return (ListView) Host.get().open(parameter, null);
    }

    private static List<Object> rows(ListView list) {
        // Keys come back in display order, and the tests compare ordered lists, so a change in
        // list sorting breaks them.
        return list.rows().stream().map(bill -> bill.getPkValue()).collect(Collectors.toList());
    }

    private static FormView page(String formId) {
        // Returns the first open page with that form id, or null; callers use the result directly,
        // so a page that is not open ends the test with a NullPointerException.
        return Host.get().allPages().stream().filter(view -> view.getFormShowParameter().getFormId().equals(formId))
                .findFirst().orElse(null);
    }

    @Test
    void inAndOutListsShowTheirSideAndOpenTheirBills() {
        ListView out = list("out");
        assertEquals(Arrays.asList(303L, 302L), rows(out));
        ListView in = list("in");
        assertEquals(Arrays.asList(303L, 301L), rows(in));
        in.clickLink(301L);
        assertEquals("调入申请-Chen Jing", current().getFormShowParameter().getCaption());
        current().close();
        in.select(Arrays.asList(301L, 303L));
        // With two rows selected, termination is refused with the one-row-at-a-time error; with
        // only 301 selected it gets past that check and is refused because 301 is not in a state
        // termination allows.
        Pages.click(in, "tbltermination");
        assertShown("error: 一次只能操作一条数据。");
        in.select(Arrays.asList(301L));
        Pages.click(in, "tbltermination");
        assertShown("error: 只可终止调动状态=调动中/待生效且同步结果≠同步中的单据。");
        Pages.click(in, "tblnew");
        // New from the in list opens an in bill with originator "1", the same code draftOf uses
        // for the in side.
        assertEquals("hdm_transferinbill", current().getFormShowParameter().getFormId());
        assertEquals("1", current().getModel().getValue("originator"));
    }

    @Test
    void workOnATransferInBill() {
        FormView bill = open("hdm_transferinbill", 301L, OperationStatus.VIEW);
        List<Map<String, Object>> attachments = ((kd.bos.form.control.AttachmentPanel) bill.getControl(
                "attachmentpanel")).getAttachmentData();
        assertEquals("release-letter.pdf", attachments.get(0).get("name"));
        assertEquals("Marketing", text(bill, "lbladminorgtarget"));
        assertEquals("Marketing", text(bill, "lblorgview"));
        // Withdrawing asks for confirmation first; only after the yes answer is billstatus "A"
        // stored, and a second withdraw on the same page is then refused because the bill is no
        // longer submitted or in audit.
        Pages.click(bill, "bar_unsubmit");
        assertShown("confirm: 撤销后流程将回到待调入部门提交，是否继续？");
        Host.get().answer("yes");
        assertEquals("A", stored(301).getString("billstatus"));
        Pages.click(bill, "bar_unsubmit");
        // This line has no "error: " prefix; assertShown matches by contains, so it passes however
        // the host labels the line.
        assertShown("只可撤销审批状态=已提交/审核中的单据");
    }

    @Test
    void workOnATransferOutBill() {
        FormView bill = open("hdm_transferoutbill", 302L, OperationStatus.EDIT);
        assertEquals("Sales", text(bill, "lblorgview"));
        assertEquals(true, visible(bill, "bar_save"));
        assertEquals(true, bill.state("aposition", "mustinput"));
        Pages.click(bill, "bar_save");
        Pages.click(current(), "btnok");
        assertEquals(OperationStatus.VIEW, bill.getFormShowParameter().getStatus());
        assertEquals(Arrays.asList("handover.pdf", "offer.pdf"), ((kd.bos.form.control.AttachmentPanel) bill
                .getControl("attachmentpanel")).getAttachmentData().stream().map(file -> file.get("name"))
                .collect(Collectors.toList()));
    }

    @Test
    void aWithdrawnSideIsSubmittedAgain() {
        FormView bill = open("hdm_transferoutbill", 302L, OperationStatus.VIEW);
        Pages.click(bill, "bar_submit");
        Pages.click(bill, "bar_unsubmit");
        Host.get().answer("yes");
        // Joining the out-side status and the audit status checks both in one assertion: "AA"
        // means each is "A".
        assertEquals("AA", stored(302).getString("transferoutstatus") + stored(302).getString("auditstatus"));
        assertEquals(true, visible(bill, "bar_submit"));
        ListView in = list("in");
        in.select(Arrays.asList(301L));
        Pages.click(in, "tblunsubmit");
        Host.get().answer("yes");
        assertEquals("A", stored(301).getString("transferinstatus"));
        Pages.click(in, "tblsubmit");
        assertEquals("BB", stored(301).getString("transferinstatus") + stored(301).getString("auditstatus"));
    }

    @Test
    void theConfirmDialogSubmitsTheBillsOfItsSideThatPassed() {
        for (String side : new String[] {"out", "in"}) {
            long first = draftOf(side);
            long second = draftOf(side);
            ListView list = list(side);
            list.select(Arrays.asList(first, second, 303L));
            Pages.click(list, "tblsubmit");
            Pages.click(current(), "btnok");
            // Three rows are selected, but the count reads two successes and no failures, so 303
            // is counted in neither.
            assertShown("批量提交：成功2条，失败0条。");
            // Checks the first draft's side status and the second draft's audit status together;
            // "BB" means both are "B".
            assertEquals("BB", stored(first).getString("transfer" + side + "status")
                    + stored(second).getString("auditstatus"));
        }
    }

    /** A draft copy of bill 302, made on that side. */
    private static long draftOf(String side) {
        // Each call loads a fresh copy of 302, so two calls give two separate rows; with id zeroed
        // the saved copy gets its own key, which save returns and the cast expects as a Long. The
        // originator is "2" for out and "1" for in.
        kd.bos.dataentity.entity.DynamicObject bill = stored(302);
        bill.set("id", 0L);
        bill.set("originator", "out".equals(side) ? "2" : "1");
        return (Long) Store.get().save(bill);
    }

    @Test
    void approveOnTheMobilePage() {
        Host.get().open(approval(301L), null);
        assertEquals("Chen Jing的调入申请单", text(page("wf_approvalpage_m"), "billname"));
        FormView jobInfo = page("hdm_transfer_jobinfo_m");
        assertEquals(OperationStatus.VIEW, jobInfo.getFormShowParameter().getStatus());
        assertEquals(false, visible(jobInfo, "astposition"));
        Pages.click(jobInfo, "transferin_vectorap_down");
        assertEquals(true, visible(jobInfo, "abaselocation"));
        Pages.click(jobInfo, "transferinpanelup");
        assertEquals(false, visible(jobInfo, "abaselocation"));
        assertEquals("Scheme A", text(page("hdm_transfer_joblevel_m"), "bjobscm"));
        Pages.click(page("hdm_transferlayout_head_m"), "descriptionvector");
        assertEquals("hdm_transferdescription_m", current().getFormShowParameter().getFormId());
        // a second submit: the out side's bill is approved on the in side
        Host.get().open(approval(302L), null);
        // Uses current() rather than page(...), because page() returns the first matching page,
        // and that can be the approval page still open for 301.
        assertEquals("Wu Lei的调入申请单", text(current(), "billname"));
    }

    private static kd.bos.form.FormShowParameter approval(long billId) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId("wf_approvalpage_m");
        parameter.setCustomParam("billFormId", "hdm_transferapply_m");
        parameter.setCustomParam("billId", billId);
        return parameter;
    }
}
