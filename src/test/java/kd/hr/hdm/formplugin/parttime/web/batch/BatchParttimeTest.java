/*
 * Drives the batch part-time bill, its list and its entry import through the test host, then
 * checks what the pages show and what the Store holds. Before each test the host and Services are
 * reset, user 501 is set and the two part-time JSON files are loaded. bill opens a bill page and
 * takes the journal right away, so the messages raised while opening are set aside before the
 * test's own checks. newBillWithRow builds on bill to give a filled one-row draft, and stored
 * reads back what a save or operation wrote.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import static kd.bos.host.TestData.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Services;
import kd.bos.host.Store;

/** Batch part-time bills: their rows, save and submit, list, entry import and termination. */
class BatchParttimeTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        Services.reset();
        // User 501 is the one the terminate test later finds recorded as termuser on bill 902.
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/parttime-data.json");
        Store.get().loadFile("src/test/resources/parttime-batch-data.json");
    }

    /**
     * Opens the batch bill with the given id, or null for a new bill, in the given status, then
     * takes the journal so messages from opening are not among those asserted later.
     */
    private static FormView bill(Long id, OperationStatus status) {
        FormView page = Host.get().openBill("hdm_batchparttime", id, status);
        Host.get().takeJournal();
        return page;
    }

    /** A new bill of org 30 with one row for the file of Zhou Min (16) in that org's Marketing (32). */
    private static FormView newBillWithRow() {
        FormView page = bill(null, OperationStatus.ADDNEW);
        // The HR org must be set before a row is added; the import test below shows the same order
        // enforced for imported rows.
        Pages.set(page, "org", "30");
        Pages.click(page, "newentry");
        // Each pair is a row field key and its value; the "[0]" suffix makes Pages.set address the
        // first entry row, and the person file 16 is set before the org, position and action it
        // belongs with.
        for (String[] value : new String[][] {{"partperson", "16"}, {"person", "6"}, {"primaryemployee", "26"},
            {"aadminorg", "32"}, {"aposition", "52"}, {"effectdate", "2026-12-28"}, {"affaction", "1070"}}) {
            Pages.set(page, value[0] + "[0]", value[1]);
        }
        return page;
    }


    private static DynamicObject stored(String entity, long id) {
        return Store.get().load(entity, id);
    }


    @Test
    void editRowsWithTheirAssignmentRulesLabelsAndButtons() {
        FormView page = newBillWithRow();
        DynamicObject row = page.getModel().getEntryEntity("entryentity").get(0);
        // Company 30, job 61 and superior 2 are not among the values newBillWithRow sets, so the
        // form fills them from the values it did set.
        assertEquals(30L, row.getLong("acompany.id"));
        assertEquals(61L, row.getLong("bjob.id"));
        assertEquals(Arrays.asList(2L), row.getDynamicObjectCollection("asuperior").stream()
                .map(superior -> superior.getLong("fbasedataid.id")).collect(Collectors.toList()));
        // The position picker of row 0 offers only positions 50 and 52, in that order.
        assertEquals(Arrays.asList(50L, 52L), Pages.f7(page, "aposition", 0).stream().map(position -> position.getLong("id"))
                .collect(Collectors.toList()));
        // Switching the position type to 2 clears the chosen position and turns editing over from
        // position to job, as the next three checks show.
        Pages.set(page, "apositiontype[0]", "2");
        assertNull(row.get("aposition"));
        assertEquals(true, page.state("bjob[0]", "enable"));
        assertEquals(false, page.state("aposition[0]", "enable"));
        // On a new bill the creator label carries user 501's name, save is shown and submit is
        // hidden.
        assertEquals("HR Zhou", page.state("lblcreatoredit", "text"));
        assertEquals(true, page.state("bar_save", "visible"));
        assertEquals(false, page.state("bar_submit", "visible"));
        // Bill 903 is approved, so its status label is green with the approved text and it cannot
        // be terminated, while bill 902 can.
        FormView done = bill(903L, OperationStatus.VIEW);
        assertEquals("#1BA854", done.state("lblbiillstatus", "forecolor"));
        assertEquals("审批通过", done.state("lblbiillstatus", "text"));
        assertEquals(false, done.state("bar_terminate", "visible"));
        assertEquals(true, bill(902L, OperationStatus.VIEW).state("bar_terminate", "visible"));
    }

    @Test
    void saveAndSubmitCheckTheRowsAndStoreAGoodBill() {
        FormView empty = bill(null, OperationStatus.ADDNEW);
        // A bill with no rows is refused on save with the message that part-time person
        // information cannot be empty.
        Pages.click(empty, "bar_save");
        assertShown("兼职人员信息不能为空");
        FormView page = newBillWithRow();
        // With person file 14 the row fails its checks, so save opens the operate-result page with
        // one failed person instead of storing the bill.
        Pages.set(page, "partperson[0]", "14");
        Pages.click(page, "bar_save");
        FormView result = Host.get().currentPage();
        assertEquals("hdm_parttimeoperateresult", result.getFormShowParameter().getFormId());
        assertEquals("1", result.state("failpersonlabel", "text"));
        Pages.click(result, "downloaddetail");
        assertShown("download: ");
        Host.get().close(result);
        // Back on file 16 the save succeeds: the page turns to VIEW and an apply bill is stored
        // whose mid points to the batch, with a JZ- number and org 30.
        Pages.set(page, "partperson[0]", "16");
        Pages.click(page, "bar_save");
        long id = page.getModel().getDataEntity().getLong("id");
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        DynamicObject row = Store.get().loadAll("hdm_parttimeapplybill").stream()
                .filter(apply -> apply.getLong("mid") == id).findFirst().get();
        assertEquals(16L, row.getLong("partperson.id"));
        assertTrue(row.getString("billno").startsWith("JZ-"));
        assertEquals(30L, row.getLong("org.id"));
        // Submit stores status B; submiteffect is then refused because it accepts only bills still
        // in the draft status.
        Pages.click(page, "bar_submit");
        assertEquals("B", stored("hdm_batchparttime", id).getString("billstatus"));
        // Takes the journal so the next assertion sees only the message of submiteffect.
        Host.get().takeJournal();
        page.invokeOperation("submiteffect");
        assertShown("只有单据状态为暂存的单据才允许提交并生效。");
    }

    @Test
    void rowsOutsideTheHrOrgAreRefused() {
        FormView page = newBillWithRow();
        // Admin org 41 clears the position; once position 52 is set again, save fails with an
        // error naming the person, because that org is outside the bill's HR org, and the id stays
        // 0, so nothing was stored.
        Pages.set(page, "aadminorg[0]", "41");
        assertNull(page.getModel().getEntryEntity("entryentity").get(0).get("aposition"));
        Pages.set(page, "aposition[0]", "52");
        Pages.click(page, "bar_save");
        assertShown("error: Zhou Min的兼职行政组织不属于本单的人事管理组织。");
        assertEquals(0L, page.getModel().getDataEntity().getLong("id"));
    }

    @Test
    void listCountsAndItsOneRowOperations() {
        ListView list = kd.bos.host.TestData.list("hdm_batchparttimelist", "hdm_batchparttime");
        // The list row of 903 shows its bill number, a count of 1 in both number columns and
        // status C.
        assertShown("row 903 billno=PLJZ-903 parttimenumber=1 parttimednumber=1 billstatus=C");
        // Delete refuses two selected rows, then refuses 902 because it is not a draft, and
        // removes draft 901 once its confirm is answered yes.
        list.select(Arrays.asList(901L, 902L));
        Pages.click(list, "tbldel");
        assertShown("一次只能操作一条数据。");
        list.select(Arrays.asList(902L));
        Pages.click(list, "tbldel");
        assertShown("只有单据状态为暂存的单据才允许删除。");
        list.select(Arrays.asList(901L));
        Pages.click(list, "tbldel");
        Host.get().answer("yes");
        assertNull(stored("hdm_batchparttime", 901L));
        // Clicking the link of 903 opens its bill form.
        list.clickLink(903L);
        assertEquals("hdm_batchparttime", Host.get().currentPage().getFormShowParameter().getFormId());
    }

    @Test
    void importRowsKeepsThoseThatPassTheChecks() {
        FormView page = bill(null, OperationStatus.ADDNEW);
        // Import is refused until the HR org is set.
        page.invokeOperation("importentry");
        assertShown("请先录入人事管理组织，再引入人员");
        Pages.set(page, "org", "30");
        // Three rows: file 16 passes, file 14 already has a part-time apply in progress and the
        // third has no person, so two fail and only the row of file 16 is added.
        List<JSONObject> rows = JSON.parseArray("[{\"partperson\": 16, \"aadminorg\": 32, \"effectdate\": \"2026-12-28\"},"
                + " {\"partperson\": 14, \"aadminorg\": 32, \"effectdate\": \"2026-12-28\"}, {\"aadminorg\": 32}]",
                JSONObject.class);
        ImportLogger log = Pages.importEntries(page, "entryentity", rows);
        assertEquals(2, log.getFailed());
        assertEquals("该人员已有进行中的兼职申请。", log.getMessages().get(3));
        DynamicObject row = page.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(1, page.getModel().getEntryEntity("entryentity").size());
        // The kept row gets employee 26 and org 30 filled in, though the imported row gave
        // neither.
        assertEquals(26L, row.getLong("primaryemployee.id"));
        assertEquals(30L, row.getLong("org.id"));
    }

    @Test
    void terminateAbandonsTheWorkflowAndEndsTheBills() {
        FormView page = bill(902L, OperationStatus.VIEW);
        // Terminate opens a confirm page, and its reason and OK end bill 902.
        Pages.click(page, "bar_terminate");
        FormView confirm = Host.get().currentPage();
        Pages.set(confirm, "termreason", "Plan changed");
        Pages.click(confirm, "btnok");
        assertShown("[hdm_batchparttime] success: 终止流程成功。");
        DynamicObject batch = stored("hdm_batchparttime", 902L);
        // The batch turns to F with the reason and user 501, its apply bill 812 goes to -1, a
        // change record of the discard type is written and no workflow process is left.
        assertEquals("F", batch.getString("billstatus"));
        assertEquals("Plan changed", batch.getString("termreason"));
        assertEquals(501L, batch.getLong("termuser.id"));
        assertEquals("-1", stored("hdm_parttimeapplybill", 812L).getString("parttimestatus"));
        assertEquals("CHGOPERATION_DISCARDSCHEDULE", Store.get().loadAll("hpfs_chgrecord").get(0).getString("operatetype"));
        assertTrue(Store.get().loadAll("wf_bizprocess").isEmpty());
        // Bill 903 is approved, so terminate is refused with the status message.
        Pages.click(bill(903L, OperationStatus.VIEW), "bar_terminate");
        assertShown("当前单据状态不可终止流程。");
    }

    @Test
    void aFailedChangeRecordRollsTheTerminationBack() {
        // Replaces the hpfs change-record service with one that always throws, so the termination
        // fails partway.
        Services.register("hpfs", "IPersonChangeRecordService", "personChangeRecord", args -> {
            throw new IllegalStateException("record refused");
        });
        Pages.click(bill(902L, OperationStatus.VIEW), "bar_terminate");
        Pages.click(Host.get().currentPage(), "btnok");
        assertShown("终止流程失败。");
        // Nothing of the termination is kept: 902 stays at D and apply bill 812 at 0.
        assertEquals("D", stored("hdm_batchparttime", 902L).getString("billstatus"));
        assertEquals("0", stored("hdm_parttimeapplybill", 812L).getString("parttimestatus"));
    }
}
