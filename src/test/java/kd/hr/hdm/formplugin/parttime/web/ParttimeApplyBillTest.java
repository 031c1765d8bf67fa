/*
 * Drives the part-time apply bill through the in-memory Host. Each test resets the host, loads its
 * fixture file, opens the bill page or list, sets fields, clicks buttons and answers dialogs, then
 * checks the model, control states, stored rows and the journal of shown messages. Bills 801, 802
 * and 803 come from the fixture; 801 starts with billstatus A.
 */
package kd.hr.hdm.formplugin.parttime.web;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** The part-time apply bill: choosing the person, the assignment rules, its operations, its page and its list. */
class ParttimeApplyBillTest {

    @BeforeEach
    void data() throws Exception {
        // A fresh host and store per test, so status changes and extra rows never carry over
        // between tests.
        Host.reset();
        Store.get().loadFile("src/test/resources/parttime-data.json");
    }

    private static FormView bill(Long id, OperationStatus status) {
        FormView page = Host.get().openBill("hdm_parttimeapplybill", id, status);
        // Taken right after opening, so the messages raised while loading the page are not mixed
        // with those from later steps.
        Host.get().takeJournal();
        return page;
    }

    private static void assertShown(String text) {
        List<String> journal = Host.get().journal();
        assertTrue(journal.stream().anyMatch(line -> line.contains(text)), text + " not in " + journal);
    }

    private static long id(FormView page, String field) {
        DynamicObject value = (DynamicObject) page.getModel().getValue(field);
        // An empty reference gives 0, so tests can compare ids without null checks.
        return value == null ? 0L : value.getLong("id");
    }

    private static List<Long> ids(FormView page, String field) {
        // Multi-select fields hold rows whose fbasedataid points at the chosen record; this
        // returns those ids in row order.
        return ((DynamicObjectCollection) page.getModel().getValue(field)).stream()
                .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList());
    }

    private static String status(long id) {
        // Reads the stored billstatus, not the page model, so it shows what an operation actually
        // saved.
        return Store.get().load("hdm_parttimeapplybill", id).getString("billstatus");
    }

    @Test
    void choosingThePersonIsRefusedByTheCertificateCheck() {
        FormView page = bill(null, OperationStatus.ADDNEW);
        // Without a personnel organization the picker offers nothing and shows an error; once org
        // 30 is set it offers two people.
        assertEquals(0, Pages.f7(page, "partperson").size());
        assertShown("error: 请先录入人事管理组织，再添加人员");
        Pages.set(page, "org", "30");
        assertEquals(2, Pages.f7(page, "partperson").size());
        // Choosing person 11 is refused by the check: the person and the company derived from it
        // both stay empty.
        Pages.set(page, "partperson", "11");
        assertShown("error: 兼职未获得许可，不能办理。");
        assertNull(page.getModel().getValue("partperson"));
        assertNull(page.getModel().getValue("company"));
        // behind the check: a bill that holds the person shows the primary assignment's card and leaders
        FormView stored = bill(801L, OperationStatus.EDIT);
        assertEquals(Arrays.asList(2L), ids(stored, "psuperior"));
        assertEquals(Arrays.asList(2L), ids(stored, "porgleader"));
        assertEquals("Sales rep", stored.state("lbl_position", "text"));
        // The person card opens as a page of its own, found among all open pages by form id.
        assertEquals("hdm_partpersoncard", Host.get().allPages().stream().map(view -> view.getFormShowParameter()
                .getFormId()).filter("hdm_partpersoncard"::equals).findFirst().orElse(null));
        // Hovering the superior image opens the leader's card, which becomes the current page.
        Pages.tips(stored, "superiorimage");
        FormView leaderCard = Host.get().currentPage();
        assertEquals("Boss Zhao", leaderCard.state("lbl_name", "text"));
        assertEquals("Marketing head", leaderCard.state("lbl_position", "text"));
    }

    @Test
    void assignmentRules() {
        FormView page = bill(801L, OperationStatus.EDIT);
        // For the stored effective date the position picker offers 50 and 52, in that order.
        assertEquals(Arrays.asList(50L, 52L), Pages.f7(page, "aposition").stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
        // Moving the date to 2027-02-01 changes the position to 53.
        Pages.set(page, "effectdate", "2027-02-01");
        assertEquals(53L, id(page, "aposition"));
        // A date before the hire date of 2024-03-01 is refused with an error naming that date.
        Pages.set(page, "effectdate", "2024-01-01");
        assertShown("error: 兼职开始日期不可早于入职日期(2024-03-01)");
        // Position 52 fills job 61 and superior 2.
        Pages.set(page, "aposition", "52");
        assertEquals(61L, id(page, "bjob"));
        assertEquals(Arrays.asList(2L), ids(page, "asuperior"));
        // Admin org 31 sets the affiliated org to 31 and the company to 30, and clears the
        // position.
        Pages.set(page, "aadminorg", "31");
        assertEquals(31L, id(page, "affiliateadminorg"));
        assertEquals(30L, id(page, "acompany"));
        assertNull(page.getModel().getValue("aposition"));
        // Position type 2 makes job mandatory and hides the position field, while the superior
        // stays 2.
        Pages.set(page, "apositiontype", "2");
        assertEquals(true, page.state("bjob", "mustinput"));
        assertEquals(false, page.state("aposition", "visible"));
        assertEquals(Arrays.asList(2L), ids(page, "asuperior"));
    }

    @Test
    void dispatchNumberLinksTheAppointmentRecordAfterItsConfirm() {
        FormView page = bill(801L, OperationStatus.EDIT);
        // A dispatch number already used by an appointment relation asks first; relation 951 is
        // linked only after the yes.
        Pages.set(page, "appdispatchnum", "D-9");
        assertShown("confirm: 任（免）职文号D-9已有任免关系“Marketing appointment”");
        Host.get().answer("yes");
        assertEquals(951L, id(page, "appremoverel"));
    }

    @Test
    void saveAndSubmitRunTheirChecksInOrder() {
        FormView page = bill(801L, OperationStatus.EDIT);
        // A stored in-progress transfer bill for person 1 makes submit ask first: the bill stays A
        // until yes, then becomes B.
        row("hdm_transferapply", "billno", "DD-1", "person", 1L, "transferstatus", "1", "billstatus", "C");
        page.invokeOperation("submit");
        assertShown("confirm: 该人员另有进行中的调配单DD-1，是否继续？");
        assertEquals("A", status(801));
        Host.get().answer("yes");
        assertEquals("B", status(801));
        // Bill 803's person has left, so save stops with an error even after a valid position is
        // chosen.
        FormView quit = bill(803L, OperationStatus.EDIT);
        Pages.set(quit, "apositiontype", "1");
        Pages.set(quit, "aposition", "52");
        quit.invokeOperation("save");
        assertShown("error: 兼职人员已离职。");
        // submiteffect is run with billstatus A both in storage and in the open model; after yes
        // the stored bill becomes C.
        FormView effect = bill(801L, OperationStatus.VIEW);
        Store.get().load("hdm_parttimeapplybill", 801L);
        DynamicObject stored = Store.get().load("hdm_parttimeapplybill", 801L);
        stored.set("billstatus", "A");
        Store.get().save(stored);
        effect.getModel().setValue("billstatus", "A");
        effect.invokeOperation("submiteffect");
        Host.get().answer("yes");
        assertEquals("C", status(801));
    }

    @Test
    void billPageShowsItsHeadBarcodeButtonsAndPanel() {
        FormView draft = bill(801L, OperationStatus.VIEW);
        // Draft 801 in view mode shows its number and QR code url, offers modify, hides save and
        // hides the right panel.
        assertEquals("JZ-801", draft.state("lblbillnoview", "text"));
        assertEquals("JZ2026120100801", draft.state("qrcode", "url"));
        assertEquals(true, draft.state("bar_modify", "visible"));
        assertEquals(false, draft.state("bar_save", "visible"));
        assertEquals(false, draft.state("rightmainpanel", "visible"));
        // Audited bill 802 shows the approved label, the discard button and the right panel.
        FormView audited = bill(802L, OperationStatus.VIEW);
        assertEquals("审批通过", audited.state("lblauditstatus", "text"));
        assertEquals(true, audited.state("bar_discard", "visible"));
        assertEquals(true, audited.state("rightmainpanel", "visible"));
    }

    @Test
    void aSubmittedBillIsDiscardedFromItsPage() {
        // Setting B directly makes 801 a submitted bill without running submit and its checks.
        DynamicObject submitted = Store.get().load("hdm_parttimeapplybill", 801L);
        submitted.set("billstatus", "B");
        Store.get().save(submitted);
        Pages.click(bill(801L, OperationStatus.VIEW), "bar_discard");
        // Discard from the page sets billstatus F and parttimestatus -1, and the first change
        // record points at bill 801.
        assertEquals("F/-1", status(801L) + "/" + Store.get().load("hdm_parttimeapplybill", 801L).getString("parttimestatus"));
        assertEquals(801L, Store.get().loadAll("hpfs_chgrecord").get(0).getLong("billid"));
    }

    @Test
    void listFiltersOrdersOpensAndDiscards() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hdm_parttimeapplybill");
        ListView list = (ListView) Host.get().open(parameter, null);
        // The list shows 801 then 802 and leaves 803 out.
        assertEquals(Arrays.asList(801L, 802L), list.rows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        // The link opens the bill page, captioned with the bill type and the person's name.
        list.clickLink(802L);
        assertEquals("兼职申请单-Li Na", Host.get().currentPage().getFormShowParameter().getCaption());
        Host.get().currentPage().close();
        // Discarding 801 alone is refused by the status rule in the error; with 801 and 802 both
        // selected, 801 keeps auditstatus A while 802 ends as C, F and -1 with a change record.
        list.select(Arrays.asList(801L));
        Pages.click(list, "tbldiscard");
        assertShown("error: 只可终止单据状态为待重新提交/已提交/审批中/审批通过且兼职流程状态为兼职流程中的单据。");
        list.select(Arrays.asList(801L, 802L));
        Pages.click(list, "tbldiscard");
        assertEquals("A", Store.get().load("hdm_parttimeapplybill", 801L).getString("auditstatus"));
        DynamicObject discarded = Store.get().load("hdm_parttimeapplybill", 802L);
        assertEquals("C/F/-1", status(802L) + "/" + discarded.getString("auditstatus") + "/"
                + discarded.getString("parttimestatus"));
        assertEquals(802L, Store.get().loadAll("hpfs_chgrecord").get(0).getLong("billid"));
    }
}
