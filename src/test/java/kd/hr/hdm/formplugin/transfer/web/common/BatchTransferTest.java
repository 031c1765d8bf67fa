/*
 * Exercises batch transfer bills loaded from transfer-batch-data.json: their list rules, adding
 * and editing people, submit with a failure report, termination under data permission, one entry's
 * own page, and importing people. The helpers open, current, set, text, visible and assertShown
 * are used unqualified and come from the base class. The local helpers open the list with both its
 * list and bill form ids, and read the bill's entryentity grid. Most tests open bill 701 in edit
 * mode and follow the entry pages it pushes with current().
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** Batch transfer bills: their list, their people, submitting them, one entry's page and importing people. */
class BatchTransferTest extends TransferPageTestSupport {

    /**
     * The store is reset before loading so that deletions and status changes in one test do not
     * carry into the next.
     */
    @BeforeEach
    void batchData() throws Exception {
        Store.reset();
        Store.get().loadFile("src/test/resources/transfer-batch-data.json");
    }

    private static ListView list() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hdm_transferbatchlist");
        parameter.setBillFormId("hdm_transferbatch");
        return (ListView) Host.get().open(parameter, null);
    }

    private static DynamicObjectCollection entries(FormView page) {
        return page.getModel().getEntryEntity("entryentity");
    }

    @Test
    void listCountsPeopleAndKeepsItsRules() {
        ListView list = list();
        // Bill 701 lists two people, Chen Jing and Wu Lei. One of them is already transferred,
        // which gives transfernumber 2 and transferednumber 1.
        assertShown("row 701 billno=PLDD-701 transfernumber=2 transferednumber=1 transferperson=Chen Jing,Wu Lei");
        list.select(Arrays.asList(701L, 702L));
        // Deleting two bills at once is refused. 702 alone is refused because only drafts can be
        // deleted. 703 is deleted after "yes".
        Pages.click(list, "tbldel");
        assertShown("error: 一次只能操作一条数据。");
        list.select(Arrays.asList(702L));
        Pages.click(list, "tbldel");
        assertShown("error: 只可删除单据状态=暂存的单据。");
        list.select(Arrays.asList(703L));
        Pages.click(list, "tbldel");
        Host.get().answer("yes");
        assertNull(Store.get().load("hdm_transferbatch", 703L));
        // Following 701's link opens the bill with its number in the caption.
        list.clickLink(701L);
        assertEquals("批量调动申请-PLDD-701", current().getFormShowParameter().getCaption());
    }

    @Test
    void addAndEditPeople() {
        // Bill 703 has no HR org, so adding a person is refused until one is entered.
        FormView noOrg = open("hdm_transferbatch", 703L, OperationStatus.EDIT);
        Pages.click(noOrg, "insertentry");
        assertShown("error: 请先录入人事管理组织，再添加人员");
        noOrg.close();
        FormView batch = open("hdm_transferbatch", 701L, OperationStatus.EDIT);
        // Adding a person opens an entry page with a DD- number. Saving it with file 14 and target
        // org 31 appends a third row whose amainorg is 30.
        Pages.click(batch, "insertentry");
        FormView entry = current();
        assertEquals("hdm_transferbatchentry", entry.getFormShowParameter().getFormId());
        assertTrue(((String) entry.getModel().getValue("billno")).startsWith("DD-"));
        set(entry, "ermanfile", "14");
        set(entry, "aorg", "31");
        Pages.click(entry, "baritemap");
        assertEquals(3, entries(batch).size());
        assertEquals(14L, entries(batch).get(2).getLong("ermanfile.id"));
        assertEquals(30L, entries(batch).get(2).getLong("amainorg.id"));
        // Opening row 2's file shows that entry's bill, whose modifytime formats as 2026-12-01.
        Pages.clickCell(batch, "ermanfilenumber", 2);
        assertEquals("2026-12-01", kd.hr.hdm.common.transfer.util.TransferCommonUtil.formatDate
                .apply((java.util.Date) current().getModel().getValue("modifytime")));
        current().close();
        // Closing a freshly opened entry without saving leaves the grid at three rows.
        Pages.click(batch, "insertentry");
        current().close();
        assertEquals(3, entries(batch).size());
        // Row 0 opens its stored bill 711, whose target org is 32.
        Pages.clickCell(batch, "ermanfilenumber", 0);
        assertEquals(711L, ((BillShowParameter) current().getFormShowParameter()).getPkId());
        assertEquals(32L, ((DynamicObject) current().getModel().getValue("aorg")).getLong("id"));
        current().close();
        // a grid edit cascades like the bill's fields
        set(batch, "aorg[0]", "31");
        // Setting the first row's aorg to 31 in the grid also moves its arealityorg to 31.
        assertEquals(31L, entries(batch).get(0).getLong("arealityorg.id"));
    }

    @Test
    void aRefusedAddLeavesThePeople() {
        RequestContext.get().setCurrUserId(501L);
        // User 501 holds only a "view" permission item on the batch. The saved entry for file 14
        // therefore never lands, and rows 11 and 12 stay as they were.
        row("hrcs_operperm", "user", 501L, "entity", "hdm_transferbatch", "permitem", "view");
        FormView batch = open("hdm_transferbatch", 701L, OperationStatus.EDIT);
        Pages.click(batch, "insertentry");
        current().close();
        Pages.click(batch, "insertentry");
        set(current(), "ermanfile", "14");
        Pages.click(current(), "baritemap");
        assertEquals(Arrays.asList(11L, 12L), Arrays.asList(entries(batch).get(0).getLong("ermanfile.id"),
                entries(batch).get(1).getLong("ermanfile.id")));
    }

    @Test
    void submitChecksThePeopleAndReportsFailures() throws Exception {
        // The property points the failure export at target/export, where the downloaded workbook
        // is then expected.
        System.setProperty("hdm.export.dir", "target/export");
        ListView list = list();
        list.select(Arrays.asList(701L));
        Pages.click(list, "tblsubmit");
        // Submitting 701 opens an operate-result page with one failed person and the
        // org-founding-date reason. The batch stays "A".
        FormView result = current();
        assertEquals("hdm_operateresult", result.getFormShowParameter().getFormId());
        assertEquals("1", text(result, "failpersonlabel"));
        assertEquals("计划调动日期不能早于调入组织的成立日期。", text(result, "errorreasonlabel"));
        assertEquals("A", Store.get().load("hdm_transferbatch", 701L).getString("billstatus"));
        Pages.click(result, "downloaddetail");
        assertTrue(new File("target/export/提交失败明细.xlsx").isFile());
        result.close();
        // Once bill 711's plan date is moved to 2026-12-01, the same submit succeeds and the batch
        // becomes "B".
        DynamicObject bill = Store.get().load("hdm_transferapply", 711L);
        bill.set("plandate", Store.parseDate("2026-12-01"));
        Store.get().save(bill);
        Pages.click(list, "tblsubmit");
        assertEquals("B", Store.get().load("hdm_transferbatch", 701L).getString("billstatus"));
    }

    @Test
    void terminateABatchWithinTheUserDataPermission() {
        // The batch is set to status "C" and its first entry to transferstatus "1" before the list
        // is opened, so termination is offered on it.
        DynamicObject batch = Store.get().load("hdm_transferbatch", 701L);
        batch.set("billstatus", "C");
        batch.getDynamicObjectCollection("entryentity").get(0).set("transferstatus", "1");
        Store.get().save(batch);
        RequestContext.get().setCurrUserId(501L);
        // Data permission on org 31 alone is refused. After org 30 is added, a second btnok
        // terminates and bill 711 becomes transferstatus "3".
        row("hrcs_dataperm", "user", 501L, "dimension", "adminorg", "org", 31L);
        ListView list = list();
        list.select(Arrays.asList(701L));
        Pages.click(list, "tbltermination");
        Pages.click(current(), "btnok");
        assertShown("error: 无批量调动单的终止数据权限。");
        row("hrcs_dataperm", "user", 501L, "dimension", "adminorg", "org", 30L);
        Pages.click(current(), "btnok");
        assertEquals("3", Store.get().load("hdm_transferapply", 711L).getString("transferstatus"));
        assertShown("success: 终止成功。");
    }

    @Test
    void oneEntryShowsItsLabelsAndButtons() {
        FormView batch = open("hdm_transferbatch", 701L, OperationStatus.EDIT);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hdm_transferbatchentry");
        parameter.setPkId(711L);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setAppId("wftask");
        // Bill 711 is changed before its page opens, because the page reads these fields when it
        // loads. It is opened in view mode as a wftask child of the batch.
        DynamicObject bill = Store.get().load("hdm_transferapply", 711L);
        bill.set("transferstatus", "1");
        bill.set("auditstatus", "D");
        bill.set("aplanorg", 31L);
        Store.get().save(bill);
        FormView entry = Host.get().open(parameter, batch);
        // The target org label shows Sales (org 31). The transfer-in edit panel is hidden while
        // the modify bar is visible.
        assertEquals("Sales", text(entry, "lbladminorgtarget"));
        assertEquals(false, visible(entry, "transferineditpanel"));
        assertEquals(true, visible(entry, "bar_modify"));
        set(entry, "plandate", "2026-12-05");
        Pages.click(entry, "baritemap");
        assertEquals("2026-12-05", kd.hr.hdm.common.transfer.util.TransferCommonUtil.formatDate
                .apply(Store.get().load("hdm_transferapply", 711L).getDate("plandate")));
    }

    @Test
    void importedPeopleAreCheckedAndTheGoodOnesLand() {
        FormView batch = open("hdm_transferbatch", 701L, OperationStatus.EDIT);
        // Four rows are parsed and the fourth, a duplicate of file 14, is removed, so three rows
        // are imported.
        List<JSONObject> rows = JSON.parseArray("[{\"ermanfile\": 14, \"plandate\": \"2026-12-10\", \"affaction\": 1050},"
                + "{\"ermanfile\": 13, \"plandate\": \"2026-12-10\"}, {\"plandate\": \"2026-12-10\"},"
                + "{\"ermanfile\": 14, \"plandate\": \"2026-12-11\"}]", JSONObject.class);
        rows.remove(3);
        ImportLogger log = Pages.importEntries(batch, "entryentity", rows);
        // Two rows fail. File 13 already has transfer DD-401 in progress, and the third row has no
        // file. Only file 14 lands, with person 4 and borg 31.
        assertEquals(2, log.getFailed());
        assertEquals("该人员已有进行中的调配单DD-401，不能重复发起。", log.getMessages().get(3));
        assertEquals("请填写人员档案。", log.getMessages().get(4));
        assertEquals(3, entries(batch).size());
        DynamicObject landed = entries(batch).get(2);
        assertEquals(4L, landed.getLong("person.id"));
        assertEquals(31L, landed.getLong("borg.id"));
    }
}
