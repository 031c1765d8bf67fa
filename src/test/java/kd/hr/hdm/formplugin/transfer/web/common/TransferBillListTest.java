/*
 * Drives the transfer apply list through the host test harness. Each test opens the list through
 * openApplyList, selects rows by primary key, clicks a toolbar key, and then checks the stored
 * bill, the page that opened or the message shown. openList creates the list field before every
 * test. Every click goes through click, which selects the given ids and then clicks. A single
 * selected row is acted on directly, with a confirm where one is raised. Several selected rows
 * open a batch dialog instead: it counts the rows that pass and fail its checks, and OK runs only
 * those that passed.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** The transfer apply list: its rows, links, and the submit, withdraw, delete, submit-and-effect and terminate flows. */
class TransferBillListTest extends TransferPageTestSupport {

    /**
     * Set by openList before each test; every click helper selects on this view.
     */
    private ListView list;

    @BeforeEach
    void openList() throws Exception {
        list = openApplyList();
        Host.get().takeJournal();
    }

    /**
     * With no ids the varargs array is empty, so an empty selection is made, which the tblnew
     * click relies on.
     */
    private void click(String key, Long... ids) {
        list.select(Arrays.asList((Object[]) ids));
        Pages.click(list, key);
    }

    /**
     * Reads the status from the store, not from a page, so it reflects what an operation wrote;
     * stored returns null for a deleted bill, so this cannot be used after a delete.
     */
    private static String status(long id) {
        return stored(id).getString("billstatus");
    }

    @Test
    void listsApplyBillsAndSubmittedSelfServiceOnesAndOpensThem() {
        // Rows come back in the list's order, here descending by id, and some stored ids such as
        // 205, 207 and 208 are not listed.
        List<Object> rows = list.rows().stream().map(bill -> bill.getPkValue()).collect(Collectors.toList());
        assertEquals(Arrays.asList(209L, 206L, 204L, 203L, 202L, 201L), rows);
        list.clickLink(202L);
        assertEquals(202L, ((BillShowParameter) current().getFormShowParameter()).getPkId());
        current().close();
        // tblnew with no selection opens a new apply bill, so its pk id is null.
        click("tblnew");
        assertEquals("hdm_transferapply", current().getFormShowParameter().getFormId());
        assertNull(((BillShowParameter) current().getFormShowParameter()).getPkId());
    }

    @Test
    void oneBillGoesThroughItsChecksAndConfirm() {
        // With one row, submit runs at once without a dialog, moving 201 from A to B.
        click("tblsubmit", 201L);
        assertEquals("B", status(201));
        // Withdrawing one row asks first, and only the yes moves 203 back to A.
        click("tblunsubmit", 203L);
        assertShown("confirm: 选中的数据撤销后流程将回到暂存状态，是否继续？");
        Host.get().answer("yes");
        assertEquals("A", status(203));
        // 204 is refused by the delete check and stays; 202 passes, and after the yes it is gone
        // from the store.
        click("tbldel", 204L);
        assertShown("error: 只可删除审批状态=暂存的单据。");
        click("tbldel", 202L);
        Host.get().answer("yes");
        assertNull(stored(202));
        assertShown("success: 删除成功。");
    }

    @Test
    void severalBillsOpenTheConfirmDialogThatRunsThoseThatPassed() throws Exception {
        // The download writes its workbook under this directory, named by the page and the
        // operation.
        System.setProperty("hdm.export.dir", "target/export");
        // Of three rows, 203 fails the submit check, so the dialog shows 3 in all, 1 failing and 2
        // passing.
        click("tblsubmit", 201L, 202L, 203L);
        FormView dialog = current();
        assertEquals("hdm_mulcommitconfirm", dialog.getFormShowParameter().getFormId());
        assertEquals("3", text(dialog, "sumlabel"));
        assertEquals("1", text(dialog, "incongruentlabel"));
        assertEquals("2", text(dialog, "coincidentlabel"));
        Pages.click(dialog, "btndownload");
        // Row 1 is the first data row under the header: column 0 holds the failing bill's number
        // and column 2 its reason.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File("target/export/调动申请-批量提交确认.xlsx"))) {
            assertEquals("DD-203", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            assertEquals("只可提交审批状态=暂存的单据。", workbook.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
        }
        // OK submits only 201 and 202, and the message counts 2 succeeded and 0 failed because the
        // failing row was already left out.
        Pages.click(dialog, "btnok");
        assertEquals("B", status(201));
        assertEquals("B", status(202));
        assertShown("success: 调动申请-批量提交：成功2条，失败0条。");
        // none of them passes the delete checks: the dialog only closes
        click("tbldel", 201L, 202L);
        // Both bills are now past the delete check, so 0 pass; OK only closes back to the list and
        // 201 stays stored.
        assertEquals("0", text(current(), "coincidentlabel"));
        Pages.click(current(), "btnok");
        assertEquals("hdm_transferapplylist", current().getFormShowParameter().getFormId());
        assertNotNull(stored(201));
    }

    @Test
    void aMixedDeleteDownloadsItsFailuresAndDeletesThoseThatPassed() throws Exception {
        System.setProperty("hdm.export.dir", "target/export");
        // 201 passes and 203 fails; the download runs before OK, so nothing is deleted yet.
        click("tbldel", 201L, 203L);
        Pages.click(current(), "btndownload");
        assertNotNull(stored(201));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File("target/export/调动申请-批量删除确认.xlsx"))) {
            assertEquals("DD-203", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
        // OK deletes only the passing 201, keeps 203 and returns to the list.
        Pages.click(current(), "btnok");
        assertNull(stored(201));
        assertNotNull(stored(203));
        assertShown("success: 调动申请-批量删除：成功1条，失败0条。");
        assertEquals("hdm_transferapplylist", current().getFormShowParameter().getFormId());
    }

    @Test
    void terminationKeepsItsOneRowStatusAndPermissionRules() {
        // Termination takes exactly one row: two selected rows are refused before any status
        // check.
        click("tbltermination", 203L, 204L);
        assertShown("error: 一次只能操作一条数据。");
        // 203 fails the check on transfer status and sync result, while 204 passes and opens the
        // terminate dialog.
        click("tbltermination", 203L);
        assertShown("error: 只可终止调动状态=调动中/待生效且同步结果≠同步中的单据。");
        click("tbltermination", 204L);
        FormView dialog = current();
        assertEquals("hdm_transferterminate", dialog.getFormShowParameter().getFormId());
        // An operation permission row for user 501 with another permission item is refused; the
        // HRQXX0135 item together with a data permission on org 32 lets OK through.
        row("hrcs_operperm", "user", 501L, "entity", "hdm_transferapply", "permitem", "OTHER");
        Pages.click(dialog, "btnok");
        assertShown("error: 无调动申请单的终止操作权限。");
        row("hrcs_operperm", "user", 501L, "entity", "hdm_transferapply", "permitem", "HRQXX0135");
        row("hrcs_dataperm", "user", 501L, "dimension", "adminorg", "org", 32L);
        Pages.set(dialog, "terminatereason", "moved abroad");
        Pages.click(dialog, "btnok");
        // A successful termination sets transferstatus to "3", stores the reason and writes one
        // change notice.
        assertEquals("3", stored(204).getString("transferstatus"));
        assertEquals("moved abroad", stored(204).getString("terminatereason"));
        assertEquals(1, Store.get().loadAll("hpfs_chgnotice").size());
        assertShown("success: 终止成功。");
    }

    @Test
    void submitAndEffectAsksFirstWhenThePersonHasAnotherBill() {
        // A second draft bill for person 3; its id is looked up by bill number because the store
        // assigns it.
        row("hdm_transferapply", "billno", "DD-208", "person", 3L, "originator", "0", "billstatus", "A",
                "transferstatus", "0", "workflowflag", "0");
        long id = Store.get().loadAll("hdm_transferapply").stream().filter(bill -> "DD-208".equals(
                bill.getString("billno"))).findFirst().get().getLong("id");
        // Since the person has another bill, submit-and-effect first opens the tips confirm and
        // leaves the bill at A; only OK moves it to C.
        click("tblsubmiteffect", id);
        assertNotNull(opened("hdm_tipsconfirm"));
        assertEquals("A", status(id));
        Pages.click(current(), "btnok");
        assertEquals("C", status(id));
        assertShown("success: 操作成功。");
    }
}
