/*
 * Drives the probation workbench, its query lists, its reminders, the per-employee request lists
 * and the apply bills through the in-memory host. Each test opens forms or lists, clicks or
 * invokes operations, and checks counters, list rows, shown messages and stored fields. The setup
 * must run before every test: it resets the host, sets the current user and loads the fixtures.
 * The permission rows and the reminder checks later on are keyed on that current user, 501. The
 * helpers open the workbench, find an already opened card by its form id, and turn rows into ids
 * in their shown order.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import static kd.bos.host.TestData.assertShown;
import static kd.bos.host.TestData.list;
import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.BillList;

/** The probation workbench: its scope and counters, query lists, reminders, per-employee lists and apply bills. */
class RegWorkBenchTest {

    /**
     * The date is fixed once per class at fourteen days after now, so the query list's
     * remaining-days column reads 14天 (checked in the query-list test) for the trial period moved
     * to it.
     */
    private static final Date IN_TWO_WEEKS = DateUtils.addDays(new Date(), 14);

    /**
     * The setup order matters. The reset comes first, the fixtures come next, and only then are
     * the rows adjusted, because the adjustments load and overwrite rows that the fixtures
     * created.
     */
    @BeforeEach
    void data() throws Exception {
        // Starting from a reset host keeps pages and rows from an earlier test from leaking into
        // the counts and list orders asserted here.
        Host.reset();
        // User 501 is the subject of the hrcs_operperm rows that the reminder test adds. Without
        // it those permission rows would not apply to the operations invoked.
        RequestContext.get().setCurrUserId(501L);
        // Each fixture is read from src/test/resources/<name>.json. A missing file makes loadFile
        // throw, which fails the setup declared with throws Exception.
        for (String file : new String[] {"reg-data", "reg-batch-data", "reg-person-data", "reg-askexam-data",
            "reg-workbench-data"}) {
            Store.get().loadFile("src/test/resources/" + file + ".json");
        }
        // Every probation query row gets its hdm_trialperiod reference copied into
        // hrpi_trialperiod. Columns such as hrpi_trialperiod.preregulardate in the query list then
        // resolve through it.
        for (DynamicObject query : Store.get().loadAll("hdm_probationquery")) {
            query.set("hrpi_trialperiod", query.get("hdm_trialperiod"));
            Store.get().save(query);
        }
        // Trial period 165 is moved to fourteen days ahead so that it counts as an upcoming
        // regularisation.
        DynamicObject nearTrial = stored("hdm_trialperiod", 165L);
        nearTrial.set("preregulardate", IN_TWO_WEEKS);
        Store.get().save(nearTrial);
        // Admin org 31 is marked as the current version. That is what lets it appear as the single
        // baffiliateadminorg choice checked in the first test.
        DynamicObject sales = stored("haos_adminorghr", 31L);
        sales.set("iscurrentversion", "1");
        Store.get().save(sales);
        // This row is the near-regularisation entry for person 5, with an empty regstatus. It is
        // the row 15 (Sun Li) that the near-date list shows with a blank number and date.
        row("hdm_nearpreregdate", "id", 15L, "name", "Sun Li", "person", 5L, "employee", 25L, "org", 30L,
            "affiliateadminorg", 31L, "preregulardate", IN_TWO_WEEKS, "regstatus", "");
    }

    /**
     * The workbench is opened with no parent page. Its task and warning cards are then looked up
     * among all open pages by card().
     */
    private static FormView workbench() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_regworkbench");
        return Host.get().open(parameter, null);
    }

    /**
     * The first open page whose form id matches is returned. If no such card was opened, get()
     * throws NoSuchElementException and the test fails there.
     */
    private static FormView card(String formId) {
        return Host.get().allPages().stream().filter(page -> formId.equals(page.getFormShowParameter().getFormId()))
            .findFirst().get();
    }

    /**
     * The stream keeps the row order, so assertEquals on these lists also checks how the rows are
     * sorted.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void theWorkbenchCountsWithinThePickedScopeAndOpensItsLists() {
        FormView workbench = workbench();
        // In the initial scope the org F7 offers only org 30, and the affiliate org F7 only org
        // 31.
        assertEquals(Arrays.asList(30L), ids(Pages.f7(workbench, "borg")));
        assertEquals(Arrays.asList(31L), ids(Pages.f7(workbench, "baffiliateadminorg")));
        FormView tasks = card("hdm_regtaskcard");
        FormView warnings = card("hdm_regwarningcard");
        // These are the starting counts: 2 inquiries and 1 evaluation on the task card, and 2 due
        // and 1 recent regularisation on the warning card.
        assertEquals("2", tasks.state("regaskcount", "text"));
        assertEquals("1", tasks.state("regexamcount", "text"));
        assertEquals("2", warnings.state("dueregcount", "text"));
        assertEquals("1", warnings.state("recentpreregcount", "text"));
        // Picking org 33 as the scope drops both cards' counters to 0, since no seeded row belongs
        // to org 33.
        Pages.set(workbench, "borg", "33");
        assertEquals("0", tasks.state("regaskcount", "text"));
        assertEquals("0", warnings.state("recentpreregcount", "text"));
        // After 999 probation queries are added in org 33, the inquiry counter shows "999+"
        // instead of the plain number.
        for (int i = 0; i < 999; i++) {
            row("hdm_probationquery", "name", "P" + i, "org", 33L, "affiliateadminorg", 31L, "hrpi_trialperiod", 161L);
        }
        // The scope is set again and the card refreshed. Without that, the card would still show
        // the 0 it counted before the rows existed.
        Pages.set(workbench, "borg", "33");
        Pages.click(tasks, "refresh");
        assertEquals("999+", tasks.state("regaskcount", "text"));
        Pages.set(workbench, "borg", "30");
        // Clicking a counter opens its list and passes the picked scope as a JSON array of id
        // strings. For org 30 that is ["30"].
        Pages.click(tasks, "regaskcount");
        ListView asks = (ListView) Host.get().currentPage();
        assertEquals("[\"30\"]", asks.getFormShowParameter().getCustomParam("borg"));
        assertEquals(Arrays.asList(11L, 15L), ids(asks.rows()));
        // With the scope set to "null", the list still holds only rows 11 and 15. None of the 999
        // rows added in org 33 appears.
        Pages.set(workbench, "borg", "null");
        Pages.click(tasks, "regaskcount");
        assertEquals(Arrays.asList(11L, 15L), ids(((ListView) Host.get().currentPage()).rows()));
    }

    @Test
    void queryListsFilterTheirPeopleComputeTheirColumnsAndLinkToTheInfoSheet() {
        // The list is opened with no parent. assertShown then checks text the host rendered for
        // it, including computed columns such as the progress 2/4 and the remaining days.
        ListView asks = list("hdm_regaskquerylist", null);
        assertShown("row 11 person.headsculpture= name=Chen Jing number=F001 hrpi_trialperiod.preregulardate=2026-10-01"
            + " preregdateremaindays=");
        assertShown("askcompprogress=2/4 askresult=同意转正");
        assertShown("preregdateremaindays=14天");
        // Clicking a person's name in row 11 opens the per-person regularisation view.
        asks.clickLink(11L, "name");
        assertEquals("hdm_personregview", Host.get().currentPage().getFormShowParameter().getFormId());
        ListView exams = list("hdm_regexamquerylist", null);
        assertEquals(Arrays.asList(11L), ids(exams.rows()));
        // The due list holds persons 11 and 16. Its bill columns show how the apply bill was
        // started, an empty category and a draft status.
        ListView due = list("hdm_regduepersonquerylist", null);
        assertEquals(Arrays.asList(11L, 16L), ids(due.rows()));
        assertShown("regbilltype=HR发起申请 regcategory=null billstatus=暂存");
        list("hdm_regnearpredate", null);
        assertShown("row 15 name=Sun Li number= preregulardate=");
        // Launching an inquiry for person 11 opens the ask-person form. That form is closed so the
        // next operation runs against the due list again.
        due.select(Arrays.asList((Object) 11L));
        due.invokeOperation("regask");
        assertEquals("hdm_askperson", Host.get().currentPage().getFormShowParameter().getFormId());
        Host.get().close(Host.get().currentPage());
        // Applying for person 11 is refused with the not-permitted message.
        due.invokeOperation("regapply");
        assertShown("转正未获得许可，不能办理。");
    }

    @Test
    void remindingNeedsThePermissionAndRemindsTheUnansweredOfTheNewestRequests() {
        // A permission row on hdm_regexamdetails does not satisfy the reminder. The first
        // invocation therefore fails with the missing "remind" permission error.
        row("hrcs_operperm", "user", 501L, "entity", "hdm_regexamdetails", "permitem", "0=KX5+R0OZPJ");
        ListView asks = list("hdm_regaskquerylist", null);
        asks.select(Arrays.asList((Object) 11L));
        asks.invokeOperation("regaskremind");
        assertShown("error: 无“转正问询”的“催办”权限，请联系管理员。");
        // Once the same permission item is granted on hdm_regaskdetails, the reminder succeeds.
        row("hrcs_operperm", "user", 501L, "entity", "hdm_regaskdetails", "permitem", "0=KX5+R0OZPJ");
        asks.invokeOperation("regaskremind");
        assertShown("success: 已成功催办选中人员的未反馈的问询人");
        // Reminders are stored as bos_message rows titled "remind". Their bizdataid values,
        // sorted, are asks 981 and 985, the ones still unanswered among person 11's newest
        // requests.
        assertEquals(Arrays.asList(981L, 985L), Store.get().loadAll("bos_message").stream()
            .filter(message -> "remind".equals(message.getString("title"))).map(message -> message.getLong("bizdataid"))
            .sorted().collect(Collectors.toList()));
        // Person 15 has no unanswered asker, so reminding them is refused with an error.
        asks.select(Arrays.asList((Object) 15L));
        asks.invokeOperation("regaskremind");
        assertShown("error: 选中人员暂无未反馈的问询人，无法执行催办");
    }

    @Test
    void anEmployeesRequestsAreListedNewestWithTheAskersPostAndViewedOrWithdrawn() {
        ListView asks = list("hdm_regaskquerylist", null);
        // The request list is opened as a child of the ask list, with pkId 11 choosing the
        // employee.
        FormShowParameter expanded = new FormShowParameter();
        expanded.setFormId("hdm_regaskitems");
        expanded.setCustomParam("pkId", 11L);
        FormView items = Host.get().open(expanded, asks);
        BillList requests = items.getControl("billlistap");
        List<DynamicObject> rows = requests.rows();
        // Rows come back as 986, 981, 982, 985, so 985 sits at index 3 below.
        assertEquals(Arrays.asList(986L, 981L, 982L, 985L), ids(rows));
        // Ask 985 is unanswered. It shows the asker's org and post, the opinion 未反馈, a hidden view
        // action and, per the first row, a hidden withdraw action.
        DynamicObject zhou = rows.get(3);
        assertEquals("Sales", zhou.getString("askpersonadminorg"));
        assertEquals("Sales rep", zhou.getString("askpersonposition"));
        assertEquals("未反馈", zhou.getString("opinion"));
        assertEquals("[viewregask (hidden)]", String.valueOf(requests.cell(zhou, "viewoperationcolumn")));
        assertEquals("[regaskunsubmit (hidden)]", String.valueOf(requests.cell(rows.get(0), "unsubmitoperationcolumn")));
        // Selecting row 986 and clicking view opens that answer, whose comment is "Reliable".
        requests.clickRow(986L);
        Pages.click(items, "viewregask");
        assertEquals("Reliable", Host.get().currentPage().getModel().getValue("comment"));
        requests.clickRow(985L);
        // Withdrawing 985 clears its isnewest flag. The list then keeps only the newest requests,
        // 986, 981 and 982.
        items.invokeOperation("regaskunsubmit");
        assertShown("success: 撤回成功");
        assertFalse(stored("hdm_regaskdetails", 985L).getBoolean("isnewest"));
        assertEquals(Arrays.asList(986L, 981L, 982L), ids(requests.rows()));
        // the last unanswered one withdrawn: the inquiries are done; with no evaluation left, none is started
        requests.clickRow(981L);
        items.invokeOperation("regaskunsubmit");
        // After 981 is also withdrawn, trial period 161 stores askstatus "1030".
        assertEquals("1030", stored("hdm_trialperiod", 161L).getString("askstatus"));
        // The same parameter, still holding pkId 11, is reused for the evaluation list, now opened
        // under the exam query list.
        expanded.setFormId("hdm_regexamitems");
        items = Host.get().open(expanded, list("hdm_regexamquerylist", null));
        // Withdrawing both evaluations, 983 and 984, leaves trial period 161 with examstatus
        // "1010".
        for (long evaluation : new long[] {983L, 984L}) {
            ((BillList) items.getControl("billlistap")).clickRow(evaluation);
            items.invokeOperation("regexamunsubmit");
        }
        assertEquals("1010", stored("hdm_trialperiod", 161L).getString("examstatus"));
    }

    @Test
    void applyBillsAreWithdrawnAfterAConfirmAndSubmittedThroughTheirChecks() {
        ListView bills = list("hdm_regapplybilllist", null);
        // Bill 701 is a draft, so withdrawing it is refused with a message naming its draft
        // status.
        bills.select(Arrays.asList((Object) 701L));
        Pages.click(bills, "unsubmit");
        assertShown("error: 只可撤销单据状态为已提交/审批中的单据，当前单据为暂存，不可撤销");
        // Bill 706 is withdrawn only after the confirm is answered "yes". It is then stored with
        // status "A".
        bills.select(Arrays.asList((Object) 706L));
        Pages.click(bills, "unsubmit");
        Host.get().answer("yes");
        assertEquals("A", stored("hdm_regbasebill", 706L).getString("billstatus"));
        // Submitting 702 and 701 together is refused, and the error names ZZ-702, the bill not in
        // a submittable status.
        bills.select(Arrays.asList((Object) 702L, 701L));
        Pages.click(bills, "submit");
        assertShown("error: 只可提交单据状态为暂存或待重新提交的单据：ZZ-702");
        // A second draft bill, ZZ-799, for the same employee 21, person 1 and file 11 blocks the
        // submit of 701. It is deleted before the next attempt.
        DynamicObject other = row("hdm_regbasebill", "billno", "ZZ-799", "billstatus", "A", "bemployee", 21L,
            "person", 1L, "ermanfile", 11L);
        bills.select(Arrays.asList((Object) 701L));
        Pages.click(bills, "submit");
        assertShown("error: Chen Jing：该员工另有暂存的转正申请，不可提交");
        Store.get().delete("hdm_regbasebill", other.getLong("id"));
        bills.select(Arrays.asList((Object) 701L));
        Pages.click(bills, "submit");
        // The date-order check asks for confirmation first. Bill 701 stays "A" until the answer
        // "yes" turns it into "B", and a list refresh is then journaled.
        assertShown("confirm: Chen Jing：实际转正日期或生效日期早于申请日期，是否继续？");
        assertEquals("A", stored("hdm_regbasebill", 701L).getString("billstatus"));
        Host.get().answer("yes");
        assertEquals("B", stored("hdm_regbasebill", 701L).getString("billstatus"));
        assertTrue(Host.get().journal().stream().anyMatch(line -> line.contains("operation refresh done")));
    }
}
