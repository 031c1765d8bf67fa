/*
 * Drives the mobile regularization pages through the test host: the self-service entry and bill,
 * the audit pages with their inquiry and exam layouts, the reply pages and the key event lists.
 * Before each test the host is reset and five reg JSON files are loaded; the current user is set
 * per call, because what the entry opens depends on who is signed in. entry opens the self-service
 * entry as a user, audit opens a bill in view mode with the audit flag, and reply answers an
 * inquiry or evaluation. Pages opened by the entry or audit page on their own are looked up
 * through page.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import static kd.bos.host.TestData.assertShown;
import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.BillList;

/** The mobile regularization pages: self-service entry and bill, audit pages, request details and key events. */
class RegMobileTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        for (String file : new String[] {"reg-data", "reg-batch-data", "reg-person-data", "reg-askexam-data",
            "reg-mobile-data"}) {
            Store.get().loadFile("src/test/resources/" + file + ".json");
        }
    }

    private static FormView entry(long user) {
        RequestContext.get().setCurrUserId(user);
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hdm_regselfhelpentry_mob");
        return Host.get().open(parameter, null);
    }

    /**
     * Keeps the last matching page in allPages order, so a form opened twice yields its latest
     * page, and null when none matches.
     */
    private static FormView page(String formId) {
        return Host.get().allPages().stream().filter(page -> formId.equals(page.getFormShowParameter().getFormId()))
            .reduce((first, last) -> last).orElse(null);
    }

    private static FormView audit(String formId, long billId) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(billId);
        parameter.setStatus(OperationStatus.VIEW);
        // Every audit page in these tests is opened with the Pages.AUDIT flag set to true.
        parameter.setCustomParam(Pages.AUDIT, Boolean.TRUE);
        return Host.get().open(parameter, null);
    }

    @Test
    void theEntryChecksThePermissionThenShowsThePageOfTheLatestBillOrRunsTheLicenceCheck() {
        // A permission row for user 504 on the self-help bill with item other makes the entry
        // throw; with all permission rows deleted the entry opens normally.
        row("hrcs_operperm", "user", 504L, "entity", "hdm_regselfhelpbill", "permitem", "other");
        assertThrows(KDBizException.class, () -> entry(504L));
        Store.get().loadAll("hrcs_operperm").forEach(grant -> Store.get().delete("hrcs_operperm", grant.getLong("id")));
        // For user 502 the entry opens hdm_reging_view in its content; once bill 731 is deleted,
        // 504 gets the licence error and no mobile bill page is opened.
        entry(502L);
        assertShown("opened hdm_reging_view in content");
        Store.get().delete("hdm_regbasebill", 731L);
        entry(504L);
        assertShown("error: 转正未获得许可，不能办理。");
        assertNull(page("hdm_regselfhelpbill_mob"));
    }

    @Test
    void theOwnBillIsModifiedCheckedSavedSubmittedAndDeleted() {
        // User 504 owns draft 731, so the entry opens it with the grey draft status.
        entry(504L);
        FormView bill = page("hdm_regselfhelpbill_mob");
        assertEquals("暂存", bill.state("status", "text"));
        assertEquals("#666666", bill.state("status", "forecolor"));
        // Edit shows the edit panel; a date before the hire date is refused, and a valid one saves
        // and hides the panel.
        Pages.click(bill, "bar_edit");
        assertEquals(true, bill.state("editpanel", "visible"));
        Pages.set(bill, "effectdate", "2026-08-01");
        assertShown("error: 实际转正日期不得早于入职日期。");
        Pages.set(bill, "effectdate", "2026-11-20");
        Pages.click(bill, "bar_save");
        assertShown("message: 保存成功");
        assertEquals(false, bill.state("editpanel", "visible"));
        // Submit stores B, opens the submitted page and turns the status text and color to
        // submitted green.
        Pages.click(bill, "bar_submit");
        assertEquals("B", stored("hdm_regbasebill", 731L).getString("billstatus"));
        assertShown("opened hdm_self_submited");
        assertEquals("已提交", bill.state("status", "text"));
        assertEquals("#1BA854", bill.state("status", "forecolor"));
        // With 731 submitted, a new bill saved by 504 is the one the entry opens next, and
        // deleting it removes it from the store and returns to the portal home.
        MobileBillShowParameter fresh = new MobileBillShowParameter();
        fresh.setFormId("hdm_regselfhelpbill_mob");
        FormView created = Host.get().open(fresh, null);
        Pages.click(created, "bar_save");
        Object createdId = created.getModel().getDataEntity().getPkValue();
        Host.get().close(created);
        entry(504L);
        FormView second = page("hdm_regselfhelpbill_mob");
        Object id = second.getModel().getDataEntity().getPkValue();
        assertEquals(createdId, id);
        Pages.click(second, "bar_delete");
        assertNull(stored("hdm_regbasebill", (Long) id));
        assertShown("opened hrobs_mob_portalhome");
    }

    @Test
    void anEditedBillsKeyEventListAddsEventsOfItsEmployee() {
        entry(504L);
        FormView bill = page("hdm_regselfhelpbill_mob");
        Pages.click(bill, "bar_edit");
        // In edit mode the key event panel opens an event list with its toolbar shown; an event
        // added from it is saved with employee 25.
        Pages.click(bill, "keyeventpanel");
        ListView events = (ListView) Host.get().currentPage();
        assertEquals(true, events.state("mtoolbarap", "visible"));
        events.invokeOperation("new");
        FormView event = Host.get().currentPage();
        Pages.set(event, "name", "Closed first deal");
        Pages.set(event, "occurdate", "2026-09-01");
        Pages.click(event, "bar_save");
        assertEquals(25L, events.rows().get(0).getLong("bemployee.id"));
    }

    @Test
    void auditPagesShowTheTutorKeyEventsAndRequestsAndTheSelfAuditFollowsItsNode() {
        // The audit of 701 shows the tutor and the key events newest first as date, name, a dash
        // and description, and opens the inquiry and exam layouts on its own.
        FormView audit = audit("hdm_regaudit_mob", 701L);
        assertEquals("Boss Zhao", audit.state("tutorname", "text"));
        assertEquals("[2026-09-10: Led a demo - For ACME, 2026-09-01: Sales award - , 2026-08-20: Passed product exam"
            + " - Score 92]", String.valueOf(audit.state("keyeventline", "options")));
        FormView asks = page("hdm_askdetails_layout_m");
        // The inquiry tabs count 4 inquiries with 2 answered, and the exam tab counts none
        // answered.
        assertEquals("全部(4)", asks.state("tab_allfeedback", "text"));
        assertEquals("已反馈(2)", asks.state("tab_feedback", "text"));
        assertEquals("已反馈(0)", page("hdm_examresult_layout_m").state("tab_feedback", "text"));
        // tutordown expands the tutor info.
        Pages.click(audit, "tutordown");
        assertEquals(true, audit.state("emptutorinfo", "visible"));
        // Without a workflow node allowing changes, the self audit hides the reg info panel and
        // keeps the effect date optional; the work summary button opens the summary edit form.
        FormView self = audit("hdm_regselfaudit_mob", 701L);
        assertEquals(false, self.state("reginfopanel", "visible"));
        assertEquals(false, self.state("effectdate", "mustinput"));
        Pages.click(self, "bar_viewworksum");
        assertEquals("hdm_regworksum_edit", Host.get().currentPage().getFormShowParameter().getFormId());
        // A workflow row for 701 with allowmodify plus comment 1010 on the bill make a new
        // self-audit page hide the info view, require the effect date and offer a first category
        // of group 1010.
        row("wf_bizprocess", "billid", "701", "allowmodify", Boolean.TRUE);
        DynamicObject bill = stored("hdm_regbasebill", 701L);
        bill.set("regcomment", 1010L);
        Store.get().save(bill);
        FormView editable = audit("hdm_regselfaudit_mob", 701L);
        assertEquals(false, editable.state("reginfoview", "visible"));
        assertEquals(true, editable.state("effectdate", "mustinput"));
        List<Long> categories = Pages.f7(editable, "regcategory").stream().map(row -> row.getLong("id"))
            .collect(Collectors.toList());
        assertEquals(stored("hdm_regcategory", categories.get(0)).getLong("group.id"), 1010L);
    }

    /**
     * Opens a reply form for a request detail on file 11, clicks the given star controls, sets the
     * opinion and submits, returning the page.
     */
    private static FormView reply(String formId, String detailId, String opinion, String... stars) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("detailId", detailId);
        parameter.setCustomParam("ermanfile", "11");
        FormView page = Host.get().open(parameter, null);
        Arrays.stream(stars).forEach(star -> Pages.click(page, star));
        Pages.set(page, "opinion", opinion);
        Pages.click(page, "bar_submit");
        return page;
    }

    @Test
    void anAgreeingInquiryAndADisagreeingEvaluationShowTheirResultOnTheAuditPage() {
        // User 506 answers inquiry 985 with opinion 1 and evaluation 984 with opinion 0 and two
        // stars.
        RequestContext.get().setCurrUserId(506L);
        reply("hdm_regaskreply", "985", "1");
        reply("hdm_regexamreply", "984", "0", "vecevaluate851s2", "vecevaluate853s4");
        audit("hdm_regaudit_mob", 701L);
        FormView asks = page("hdm_askdetails_layout_m");
        FormView exams = page("hdm_examresult_layout_m");
        // Opinion 1 shows the result-1 label of the inquiry layout and opinion 0 the result-0
        // label of the exam layout, each with its other label hidden.
        assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(asks.state("lbaskresult1", "visible"),
            asks.state("lbaskresult0", "visible"), exams.state("lbexamresult0", "visible"),
            exams.state("lbexamresult1", "visible")));
    }

    @Test
    void requestDetailsShowTheOpinionCommentAndStars() {
        audit("hdm_regaudit_mob", 701L);
        FormView askLayout = page("hdm_askdetails_layout_m");
        BillList answered = askLayout.getControl("ask_billlistap");
        // Row 986 of the answered inquiry list opens its detail with the comment and the
        // yes-opinion label shown.
        answered.clickRow(986L);
        Pages.click(askLayout, "askenter_had");
        FormView detail = Host.get().currentPage();
        assertEquals("Reliable", detail.getModel().getValue("comment"));
        assertEquals(true, detail.state("lb_opinion_yes", "visible"));
        MobileFormShowParameter exam = new MobileFormShowParameter();
        exam.setFormId("hdm_mob_regexam");
        exam.setCustomParam("detailsId", 984L);
        // Evaluation 984 draws its items with their grade text, and vector_detdown expands the
        // panel.
        FormView stars = Host.get().open(exam, null);
        String drawn = String.valueOf(stars.state("flexpanel_detcont", "items"));
        assertTrue(drawn.contains("Punctuality") && drawn.contains("良好"));
        Pages.click(stars, "vector_detdown");
        assertEquals(true, stars.state("flexpanel_detcont", "visible"));
    }

    @Test
    void myKeyEventsAreListedShownAndTheirSaveAndDeleteRefreshTheBillsCount() {
        entry(504L);
        FormView bill = page("hdm_regselfhelpbill_mob");
        // The bill starts with 0 key events; the list below is opened with the bill as its parent.
        assertEquals("0", bill.state("keyeventcount", "text"));
        // As user 502 the key event list holds one row, 751, whose card opens a page titled with
        // that event's name.
        RequestContext.get().setCurrUserId(502L);
        FormShowParameter mine = new MobileFormShowParameter();
        mine.setFormId("hdm_mykeyevent_mob");
        FormView list = Host.get().open(mine, bill);
        BillList events = list.getControl("keyeventlistap");
        assertEquals(1, events.rows().size());
        events.clickRow(751L);
        Pages.click(list, "keyeventcardpanel");
        assertEquals("Passed product exam", Host.get().currentPage().getFormShowParameter().getCaption());
        // Back as 504, an event added from the bill raises its count to 1, and deleting it from
        // the key event list brings the count back to 0.
        RequestContext.get().setCurrUserId(504L);
        Pages.click(bill, "addkeyevent");
        FormView event = Host.get().currentPage();
        Pages.set(event, "name", "Closed first deal");
        Pages.set(event, "occurdate", "2026-09-01");
        Pages.set(event, "importsource", "2");
        Pages.click(event, "bar_save");
        assertEquals("1", bill.state("keyeventcount", "text"));
        Pages.click(bill, "keyeventpanel");
        ListView mobileList = (ListView) Host.get().currentPage();
        Object saved = mobileList.rows().get(0).getPkValue();
        mobileList.select(java.util.Arrays.asList(saved));
        mobileList.invokeOperation("delete");
        assertEquals("0", bill.state("keyeventcount", "text"));
    }
}
