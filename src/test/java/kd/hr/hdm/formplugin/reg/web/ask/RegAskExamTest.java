/*
 * Drives the probation inquiry and evaluation pages through the in-memory Host and Store, then
 * checks what they show and what they persist. Each test starts from a reset host with user 501
 * acting and four JSON fixtures loaded. Pages are opened through sheet() or page() and acted on
 * with Pages clicks and sets. Results are read back from Store rows and shown messages. People are
 * chosen with pick(), which goes through a user list page and returns its selection to the page
 * that opened it. Some tests switch the request's current user to act as the asked person, so the
 * order of setCurrUserId calls and page opens matters.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import static kd.bos.host.TestData.assertShown;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** Inquiries and evaluations of a probation: starting them, replying, scoring and viewing the results. */
class RegAskExamTest {

    /**
     * Resetting the host before loading makes every test start from the same rows, whatever an
     * earlier test saved.
     */
    @BeforeEach
    void data() throws Exception {
        Host.reset();
        // User 501 starts inquiries and evaluations. Reply tests switch to the asked user before
        // opening a reply page.
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-data.json");
        Store.get().loadFile("src/test/resources/reg-batch-data.json");
        Store.get().loadFile("src/test/resources/reg-person-data.json");
        // All four files go into one store, so ids used across them must line up: person 1,
        // employee 21, file 11 and process 821.
        Store.get().loadFile("src/test/resources/reg-askexam-data.json");
    }

    /**
     * Opens the info sheet for person 1, employee 21 and file 11, passing the ids as Long custom
     * parameters. Every inquiry and evaluation in these tests belongs to employee 21.
     */
    private static FormView sheet() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_personregview");
        parameter.setCustomParam("person", 1L);
        parameter.setCustomParam("employee", 21L);
        parameter.setCustomParam("ermanfile", 11L);
        return Host.get().open(parameter, null);
    }

    /**
     * Opens a bill-style page with one string custom parameter, such as detailId or detailsId,
     * plus the file id as the string "11". This differs from sheet(), which passes the ids as
     * Longs.
     */
    private static FormView page(String formId, String key, String value) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam(key, value);
        parameter.setCustomParam("ermanfile", "11");
        return Host.get().open(parameter, null);
    }

    /**
     * Returns the ids in field for every row of entity that is flagged isnewest and belongs to
     * employee 21. The id is read as field plus ".id", for example askperson.id. Sorting lets
     * assertions compare against a fixed ordered list, whatever order the store returns.
     */
    private static List<Long> newestAskers(String entity, String field) {
        return Store.get().loadAll(entity).stream().filter(row -> row.getBoolean("isnewest")
                && row.getLong("bemployee") == 21L).map(row -> row.getLong(field + ".id")).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Clicks the page's headimage control and treats the page that opens as a list. It selects the
     * given user ids and runs returndata to hand them back to the caller. The cast fails if the
     * click did not open a list.
     */
    private static void pick(FormView page, Long... users) {
        Pages.click(page, "headimage");
        ListView users7 = (ListView) Host.get().currentPage();
        users7.select(Arrays.asList((Object[]) users));
        users7.invokeOperation("returndata");
    }

    /**
     * Starting an inquiry pre-ticks the default askers 502 and 505. Picking 502 again re-ticks it.
     * Re-ticking someone with an unhandled inquiry is refused. A person who was added can be
     * removed by clicking their head image. On return the newest rows are 505, 506 and 507, but
     * only 505 and 507 receive a message.
     */
    @Test
    void startingAnInquiryOffersTheDefaultPeopleAndSendsOneMessageEach() {
        FormView sheet = sheet();
        Pages.click(sheet, "bar_inquire");
        FormView ask = Host.get().currentPage();
        assertTrue(String.valueOf(ask.state("sendflex", "items")).contains("text=Boss Zhao"));
        assertEquals(true, ask.getModel().getValue("cbox_502_D"));
        assertEquals(true, ask.getModel().getValue("cbox_505_B"));
        // 502 is unticked first, so the following pick is what sets the box back to true.
        Pages.set(ask, "cbox_502_D", "false");
        pick(ask, 502L);
        assertEquals(true, ask.getModel().getValue("cbox_502_D"));
        // Ticking 505's other checkbox is refused because 505 already has an unhandled inquiry,
        // and the box is forced back to false.
        Pages.set(ask, "cbox_505_A", "false");
        Pages.set(ask, "cbox_505_A", "true");
        assertShown("error: 【Boss Zhao】存在未处理的问询任务，不可重复发送");
        assertEquals(false, ask.getModel().getValue("cbox_505_A"));
        pick(ask, 506L, 507L);
        assertShown("error: 【Zhou Min】存在未处理的问询任务，不可重复发送");
        assertTrue(String.valueOf(ask.state("addflex", "items")).contains("id=headimage507"));
        Pages.set(ask, "cbox_502_D", "false");
        // Sends the head image click as a custom event to every plugin of the page. This removes
        // the card that picking 507 added.
        ask.plugins().forEach(plugin -> plugin.customEvent(new kd.bos.form.events.CustomEventArgs(ask,
                "headimage507", "click", "")));
        assertFalse(String.valueOf(ask.state("addflex", "items")).contains("id=headimage507"));
        pick(ask, 507L);
        Pages.click(ask, "return");
        assertShown("success: 发送成功");
        // 502 is missing because its box was cleared again just before returning.
        assertEquals(Arrays.asList(505L, 506L, 507L), newestAskers("hdm_regaskdetails", "askperson"));
        // The userids column holds each receiver as a string, and 506 gets no inquiry message.
        assertEquals(Arrays.asList("505", "507"), Store.get().loadAll("bos_message").stream()
                .filter(message -> "转正问询".equals(message.getString("title"))).map(message -> message.getString("userids")).sorted().collect(Collectors.toList()));
        assertEquals("1020", stored("hdm_regprocess", 821L).getString("askstatus"));
    }

    @Test
    void startingAnEvaluationKeepsItsTemplateAndChangingItRetractsTheOpenRequests() {
        FormView sheet = sheet();
        Pages.click(sheet, "bar_appraisal");
        FormView exam = Host.get().currentPage();
        // The evaluation page opens with template 802 already set for this employee's process.
        assertEquals(802L, ((DynamicObject) exam.getModel().getValue("template")).getLong("id"));
        Pages.set(exam, "cbox_502_D", "false");
        pick(exam, 502L);
        assertEquals(true, exam.getModel().getValue("cbox_502_D"));
        // Switching the template to 801 shows the warning that handled results are discarded and
        // unhandled messages retracted. It also sets calculatetype to "1".
        Pages.set(exam, "template", "801");
        assertShown("error: 切换考评模板后，将废弃已处理的考评结果，撤回未处理的考评消息，请慎重选择");
        assertEquals("1", exam.getModel().getValue("calculatetype"));
        Pages.click(exam, "return");
        // On return the old request message 990 is gone, detail 984 is no longer newest, and
        // result 811 now points to template 801.
        assertNull(stored("bos_message", 990L));
        assertFalse(stored("hdm_regexamdetails", 984L).getBoolean("isnewest"));
        assertEquals(Arrays.asList(502L, 505L), newestAskers("hdm_regexamdetails", "examperson"));
        assertEquals(801L, stored("hdm_regexamresult", 811L).getLong("template.id"));
        // the new evaluation's reply page draws the template's items and refuses a submit while one is unrated
        RequestContext.get().setCurrUserId(505L);
        // The new detail for 505 only exists after the return, so its id is looked up among the
        // newest rows instead of being fixed.
        FormView reply = page("hdm_regexamreply", "detailId", String.valueOf(Store.get().loadAll("hdm_regexamdetails")
                .stream().filter(row -> row.getBoolean("isnewest") && row.getLong("examperson.id") == 505L).findFirst()
                .get().getLong("id")));
        assertTrue(String.valueOf(reply.state("flextestmodel", "items")).contains("text=Punctuality"));
        // Rating a single item still leaves other items unrated, so the submit is refused.
        Pages.click(reply, "vecevaluate851s2");
        Pages.click(reply, "bar_submit");
        assertShown("error: 存在待评价的考评题目导致无法提交，请继续评价");
        // an employee who never started an evaluation gets the default template
        RequestContext.get().setCurrUserId(501L);
        // Deleting process 821 leaves the employee without a process, so the page falls back to
        // template 801. Returning then creates the process row read through get(0), with
        // examstatus 1020.
        Store.get().delete("hdm_regprocess", 821L);
        Pages.click(sheet, "bar_appraisal");
        assertEquals(801L, ((DynamicObject) Host.get().currentPage().getModel().getValue("template")).getLong("id"));
        Pages.click(Host.get().currentPage(), "return");
        assertEquals("1020", Store.get().loadAll("hdm_regprocess").get(0).getString("examstatus"));
    }

    /**
     * User 501 cannot open detail 985, and user 506 gets a cancelled open for the retracted detail
     * 988. User 506 can answer 985, which saves the opinion, comment, file, status 1030 and finish
     * time and copies the opinion into the process's askresult. 506 then sees detail 987
     * read-only.
     */
    @Test
    void onlyTheAskedUserRepliesToTheNewestInquiryWhileTheProbationIsOpen() {
        // The current user is still 501, who is not the asked person, so opening the reply throws.
        assertThrows(KDBizException.class, () -> page("hdm_regaskreply", "detailId", "985"));
        RequestContext.get().setCurrUserId(506L);
        assertNull(page("hdm_regaskreply", "detailId", "988"));
        assertShown("cancelled: 该任务已被撤回，无法继续提交");
        FormView reply = page("hdm_regaskreply", "detailId", "985");
        assertEquals("Chen Jing", reply.state("name", "text"));
        assertEquals("待反馈", reply.state("statuslabel", "text"));
        // The comment is typed into commentshow, but it is saved to the comment field.
        Pages.set(reply, "opinion", "1");
        Pages.set(reply, "commentshow", "Works well with the team");
        Pages.click(reply, "bar_submit");
        DynamicObject saved = stored("hdm_regaskdetails", 985L);
        assertEquals("1", saved.getString("opinion"));
        assertEquals("Works well with the team", saved.getString("comment"));
        assertEquals(11L, saved.getLong("ermanfile.id"));
        assertEquals("1030", saved.getString("status"));
        assertNotNull(saved.getDate("finshtime"));
        assertEquals("1", stored("hdm_regprocess", 821L).getString("askresult"));
        // Detail 987 is closed: the submit button is hidden and the opinion area is disabled.
        FormView closed = page("hdm_regaskreply", "detailId", "987");
        assertEquals(false, closed.state("bar_submit", "visible"));
        assertEquals(false, closed.state("opinionflex", "enable"));
    }

    /**
     * Scoring detail 984 draws each template item with its rating labels, and an unrated item
     * blocks the submit. Once items 851 and 853 are rated, the entry scores 3, 4 and 5 are saved
     * with status 1030. The sheet then shows examscore 12, which equals 3 + 4 + 5, and examresult
     * "0" from the opinion.
     */
    @Test
    void scoringDrawsTheTemplateItemsAndRefusesASubmitWithAnItemUnrated() {
        RequestContext.get().setCurrUserId(506L);
        FormView reply = page("hdm_regexamreply", "detailId", "984");
        String drawn = String.valueOf(reply.state("flextestmodel", "items"));
        assertTrue(drawn.contains("text=Attitude") && drawn.contains("text=Selling") && drawn.contains("text=良好"));
        Pages.click(reply, "vecevaluate851s2");
        // Clicking a rating redraws that item's flex with the chosen rating label.
        assertTrue(String.valueOf(reply.state("flexevaluate851", "items")).contains("text=一般"));
        Pages.click(reply, "bar_submit");
        assertShown("error: 存在待评价的考评题目导致无法提交，请继续评价");
        Pages.click(reply, "vecevaluate853s4");
        Pages.set(reply, "opinion", "0");
        Pages.click(reply, "bar_submit");
        assertEquals(Arrays.asList(3, 4, 5), stored("hdm_regexamdetails", 984L).getDynamicObjectCollection("entryentity")
                .stream().map(row -> row.getInt("entryscore")).collect(Collectors.toList()));
        assertEquals("1030", stored("hdm_regexamdetails", 984L).getString("status"));
        FormView sheet = sheet();
        // compareTo is used so that the BigDecimal's scale does not affect the check.
        assertEquals(0, BigDecimal.valueOf(12).compareTo((BigDecimal) sheet.getModel().getValue("examscore")));
        assertEquals("0", sheet.getModel().getValue("examresult"));
    }

    /**
     * Opens one inquiry detail and one evaluation detail in their view pages. It then opens the
     * employee's inquiry file with regstatus 1040, where the add button is hidden. In the file's
     * card list, 986 comes before 985, and 985 is shown as not answered.
     */
    @Test
    void resultsAreViewedOneByOneAndAsTheEmployeesInquiryFile() {
        FormView view = page("hdm_regaskview", "detailsId", "986");
        assertEquals("Reliable", view.getModel().getValue("comment"));
        FormView score = page("hdm_regexamview", "detailsId", "984");
        assertTrue(String.valueOf(score.state("flexevaluate", "items")).contains("text=未评价"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_regaskfile");
        parameter.setCustomParam("employee", 21L);
        parameter.setCustomParam("regstatus", "1040");
        FormView file = Host.get().open(parameter, null);
        assertEquals("1", file.getModel().getValue("result"));
        assertEquals(false, file.state("btn_add", "visible"));
        // The file page opens its card list itself, so the list is taken as the last ListView
        // among all open pages.
        ListView cards = (ListView) Host.get().allPages().stream().filter(page -> page instanceof ListView)
                .reduce((first, last) -> last).get();
        assertEquals(Arrays.asList(986L, 985L), cards.rows().stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
        assertShown("row 985 askperson=506 Zhou Min opinion= comment=未反馈");
    }
}
