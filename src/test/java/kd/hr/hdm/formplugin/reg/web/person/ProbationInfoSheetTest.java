/*
 * Drives the probation info sheet for several employees, along with the pages it opens: the
 * inquiry and evaluation lists, key events, attachments, and the postponement reminder list and
 * confirm view. sheet() opens the sheet for a given person, employee and file id. Tests act
 * through Pages and the sheet's BillList and attachment controls, then check shown messages and
 * Store rows.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import static kd.bos.host.TestData.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.BillList;

/** The probation info sheet: its data and actions, key events, attachments, and postponement reminders. */
class ProbationInfoSheetTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-data.json");
        Store.get().loadFile("src/test/resources/reg-batch-data.json");
        Store.get().loadFile("src/test/resources/reg-person-data.json");
    }

    /**
     * Opens the same info sheet form as the other tests, but takes the three ids as arguments so
     * that different employees can be shown.
     */
    private static FormView sheet(long person, long employee, long file) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_personregview");
        parameter.setCustomParam("person", person);
        parameter.setCustomParam("employee", employee);
        parameter.setCustomParam("ermanfile", file);
        return Host.get().open(parameter, null);
    }

    /**
     * Gives the ids of every row of the entity, in the order the store returns them.
     */
    private static List<Long> ids(String entity) {
        return Store.get().loadAll(entity).stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * The sheet for employee 21 shows the org, status and probation, and shows inquire but hides
     * approve. Urging needs an inquiry awaiting feedback. Retracting an inquiry and an evaluation
     * clears their isnewest flags and updates trial period 161. The urge appears in the message
     * flow. Approval lacks a licence. Employee 23's sheet hides inquire.
     */
    @Test
    void infoSheetShowsTheProbationAndItsActionsRunThroughTheirChecks() {
        FormView page = sheet(1L, 21L, 11L);
        assertEquals("Sales", page.state("adminorglabel", "text"));
        assertEquals("转正中", page.state("regstatus", "text"));
        assertEquals("3个月", page.getModel().getValue("probationtext"));
        assertEquals(true, page.state("bar_inquire", "visible"));
        assertEquals(false, page.state("bar_approve", "visible"));
        BillList asks = page.getControl("ask_billlistap");
        // The first inquiry row shows as not answered.
        assertEquals("未反馈", asks.cell(asks.rows().get(0), "comment"));
        asks.clickRow(982L);
        // Inquiry 982 is not awaiting feedback, so urging it is refused.
        Pages.click(page, "btn_urge");
        assertShown("error: 只可催办待反馈的问询。");
        asks.clickRow(981L);
        Pages.click(page, "btn_urge");
        assertShown("success: 已发送问询催办");
        // Urging 981 sends a message whose userids is "505".
        assertEquals("505", Store.get().loadAll("bos_message").get(0).getString("userids"));
        // Retracting acts on the inquiry row clicked last, 981.
        Pages.click(page, "btn_retract");
        assertShown("success: 撤回成功");
        ((BillList) page.getControl("exam_billlistap")).clickRow(983L);
        Pages.click(page, "btn_retract_exam");
        assertEquals(Arrays.asList(false, false), Arrays.asList(Store.get().load("hdm_regaskdetails", 981L)
                .getBoolean("isnewest"), Store.get().load("hdm_regexamdetails", 983L).getBoolean("isnewest")));
        DynamicObject trialPeriod = Store.get().load("hdm_trialperiod", 161L);
        // After both retractions, trial period 161 has askstatus 1030 and examstatus 1010.
        assertEquals(Arrays.asList("1030", "1010"), Arrays.asList(trialPeriod.getString("askstatus"),
                trialPeriod.getString("examstatus")));
        Pages.click(page, "bar_inquire");
        assertEquals("hdm_askperson", Host.get().currentPage().getFormShowParameter().getFormId());
        // Closes the asker page so that the sheet's message flow can be read.
        Host.get().close(Host.get().currentPage());
        assertTrue(String.valueOf(page.state("flexmsgflowlist", "items")).contains("转正问询催办：Chen Jing"));
        Pages.click(page, "bar_approve");
        assertShown("error: 转正未获得许可，不能办理。");
        assertEquals(false, sheet(3L, 23L, 13L).state("bar_inquire", "visible"));
    }

    /**
     * On employee 25's sheet, an event dated before the entry date is refused. A later date saves
     * with importsource "1" and hides the empty-events placeholder. Deleting the event from the
     * card list brings the placeholder back.
     */
    @Test
    void keyEventsAreAddedFromTheSheetAndItsListUpdatesTheSheet() {
        FormView page = sheet(5L, 25L, 15L);
        assertEquals(true, page.state("flexappranothing", "visible"));
        Pages.click(page, "bar_addkeyevent");
        FormView event = Host.get().currentPage();
        Pages.set(event, "occurdate", "2026-08-01");
        Pages.click(event, "bar_save");
        assertShown("error: 事件日期不得早于入职日期，请重新选择");
        Pages.set(event, "occurdate", "2026-09-01");
        Pages.click(event, "bar_save");
        DynamicObject saved = Store.get().loadAll("hdm_regevent").stream().filter(row -> row.getLong("bemployee.id") == 25L)
                .findFirst().get();
        assertEquals("1", saved.getString("importsource"));
        Host.get().close(event);
        assertEquals(false, page.state("flexappranothing", "visible"));
        // The events card list is the last open page whose form is hdm_cardviewtpl.
        ListView events = (ListView) Host.get().allPages().stream().filter(view -> "hdm_cardviewtpl".equals(
                view.getFormShowParameter().getFormId())).reduce((first, second) -> second).get();
        events.select(Arrays.asList(saved.getPkValue()));
        Pages.click(events, "delete");
        assertEquals(true, page.state("flexappranothing", "visible"));
    }

    /**
     * Employee 23's sheet lists the existing review.pdf. An upload through the panel's listeners
     * stores a temporary attachment whose pkid is the file id 13. Removing it leaves only
     * attachment 991.
     */
    @Test
    void attachmentsGoToTemporaryStorageAndTheNewestBillsAreShown() {
        FormView page = sheet(3L, 23L, 13L);
        AttachmentPanel panel = page.getControl("attachmentpanel");
        assertEquals("review.pdf", panel.getAttachmentData().get(0).get("name"));
        java.util.Map<String, Object> file = new java.util.HashMap<>();
        file.put("uid", "u1");
        file.put("name", "plan.docx");
        panel.getUploadListeners().forEach(listener -> listener.upload(new UploadEvent(panel, new Object[] {file})));
        DynamicObject stored = Store.get().loadAll("bos_attachment").stream().filter(row -> "u1".equals(row.getString("uid")))
                .findFirst().get();
        assertEquals(true, stored.getBoolean("temporary"));
        assertEquals("13", stored.getString("pkid"));
        panel.getUploadListeners().forEach(listener -> listener.remove(new UploadEvent(panel, new Object[] {file})));
        assertEquals(Arrays.asList(991L), ids("bos_attachment"));
    }

    /**
     * The postponement waiting list for org 30 shows only bill 706. Its reminder page fills in the
     * person's name. Linking person 6 to user 505 before confirming makes the reminder message go
     * to 505 and end with the reason. The bill's confirm view shows the postponed and total
     * probation.
     */
    @Test
    void postponementRemindersAndTheConfirmView() {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setFormId("hdm_prodelaywaitlist");
        parameter.setBillFormId("hdm_regbasebill");
        // The org filter is passed as a JSON array string of ids.
        parameter.setCustomParam("borg", "[\"30\"]");
        ListView delays = (ListView) Host.get().open(parameter, null);
        assertEquals(Arrays.asList(706L), delays.rows().stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        assertShown("row 706 billno=ZZ-706 person.name=Zhou Min postponeaskresult=1 handletime=");
        delays.select(Arrays.asList(706L));
        Pages.click(delays, "tblremind");
        FormView remind = Host.get().currentPage();
        assertEquals("Zhou Min", remind.getModel().getValue("user"));
        Pages.set(remind, "remindreason", "Please confirm");
        // Person 6 is given user 505 after the reminder page opens but before confirming.
        DynamicObject zhou = Store.get().load("hrpi_person", 6L);
        zhou.set("user", Store.get().load("bos_user", 505L));
        Store.get().save(zhou);
        Pages.click(remind, "btnok");
        assertShown("success: 催办成功");
        DynamicObject message = Store.get().loadAll("bos_message").get(0);
        assertEquals("505", message.getString("userids"));
        assertTrue(message.getString("content").endsWith("催办原因：Please confirm"));
        FormView confirm = Host.get().openBill("hdm_regpostponeconfirm", 706L, OperationStatus.VIEW);
        assertEquals("2个月", confirm.getModel().getValue("postponeprobationview"));
        assertEquals("5个月", confirm.getModel().getValue("probationexview"));
    }

}
