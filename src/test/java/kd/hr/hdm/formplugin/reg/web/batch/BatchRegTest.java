/*
 * Exercises the probation staff list, the batch regularization bill and its entry import through
 * the in-memory Host and Store. Tests select list rows and click toolbar items, then check the
 * page that opens, the message shown, or the rows saved. Saving a batch bill stores one entry bill
 * per row, linked back through mid. Terminating a batch updates both the batch and its entry
 * bills. The import tests run EntryImport over JSON rows, and call the cross, unique and back-fill
 * steps directly, checking the log's errors by row index.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import static kd.bos.host.TestData.assertShown;
import static kd.bos.host.TestData.list;
import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.EntryImport;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBatchCrossValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBillUniqueValidator;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

/** The probation staff list, batch regularization bills, their termination and their entry import. */
class BatchRegTest {

    /**
     * Only the base and batch fixtures are loaded, with user 501 acting.
     */
    @BeforeEach
    void data() throws Exception {
        Host.reset();
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-data.json");
        Store.get().loadFile("src/test/resources/reg-batch-data.json");
    }


    /**
     * Gives the form id of the page the last action opened, which the tests use to assert where
     * navigation went.
     */
    private static String currentForm() {
        return Host.get().currentPage().getFormShowParameter().getFormId();
    }


    /**
     * Gives the ename of each entry row of the bill, in entry order.
     */
    private static List<String> names(FormView bill) {
        return bill.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("ename"))
                .collect(Collectors.toList());
    }

    /**
     * The list shows files 15, 16 and 11 in that order, along with their probation fields. A name
     * link opens the info sheet. Inquiring needs exactly one selected row. Evaluating refuses file
     * 13 because of its regularization status. A single valid row opens the asker page.
     */
    @Test
    void probationListShowsResultsAndOpensItsPages() {
        ListView list = list("hdm_probationquerylist", "hdm_probationquery");
        assertEquals(Arrays.asList(15L, 16L, 11L), list.rows().stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
        assertShown("name=Chen Jing number=F001 probation=3个月 hdm_trialperiod.preregulardate=2026-10-01 "
                + "hdm_trialperiod.regstatus=1020 askresult=同意转正");
        assertShown("name=Sun Li number=F005 probation=3个月 hdm_trialperiod.preregulardate=2026-11-15 "
                + "hdm_trialperiod.regstatus=1010");
        // The link passes the person's name to the sheet as the person_name custom parameter.
        list.clickLink(11L, "name");
        assertEquals("hdm_personregview", currentForm());
        assertEquals("Chen Jing", Host.get().currentPage().getFormShowParameter().getCustomParam("person_name"));
        list.select(Arrays.asList(11L, 15L));
        Pages.click(list, "tblask");
        assertShown("error: 仅能为单个试用人员发起转正询问");
        list.select(Arrays.asList(13L));
        Pages.click(list, "tblexam");
        assertShown("error: 只可对转正状态为待转正/转正流程中/转正待生效的员工发起转正考评");
        list.select(Arrays.asList(11L));
        Pages.click(list, "tblask");
        assertEquals("hdm_askperson", currentForm());
    }

    /**
     * A lone selection of 15 is refused for lacking a licence. With 11, 15 and 16 selected, a
     * confirm page reports one mismatched person in incongruentlabel, and confirming opens a batch
     * bill holding the other two.
     */
    @Test
    void applyingFromTheListChecksThePeopleAndOpensTheBatchBill() {
        ListView list = list("hdm_probationquerylist", "hdm_probationquery");
        list.select(Arrays.asList(15L));
        Pages.click(list, "tblregapply");
        assertShown("error: 转正未获得许可，不能办理。");
        list.select(Arrays.asList(11L, 15L, 16L));
        Pages.click(list, "tblregapply");
        FormView confirm = Host.get().currentPage();
        assertEquals("hdm_batchregmulconfirm", currentForm());
        assertEquals(1, (int) confirm.getFormShowParameter().<Integer>getCustomParam("incongruentlabel"));
        Pages.click(confirm, "btnok");
        assertEquals("hdm_batchregbill", currentForm());
        assertEquals(Arrays.asList("Sun Li", "Zhou Min"), names(Host.get().currentPage()));
    }

    /**
     * Checks the batch bill's row rules. A save with missing required fields fails. A comment
     * fills in the category, effect date and labor status, and a category can disable the effect
     * date. Saving stores numbered entry bills. The same people are refused in a second bill.
     * Submit needs a submittable status. Org data permission reaches the entry bills.
     */
    @Test
    void batchBillRowRulesChecksAndStatus() {
        ListView list = list("hdm_probationquerylist", "hdm_probationquery");
        list.select(Arrays.asList(15L, 16L));
        Pages.click(list, "tblregapply");
        FormView bill = Host.get().currentPage();
        Pages.click(bill, "bar_save");
        assertShown("error: 保存失败，分录中存在必填字段未填写");
        // Setting row 0's comment to 1010 sets its category to 1010, copies preactualdate into
        // effectdate and sets laborrelstatus to 2.
        Pages.set(bill, "regcomment[0]", "1010");
        DynamicObject first = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(1010L, first.getLong("regcategory.id"));
        assertEquals(first.getDate("preactualdate"), first.getDate("effectdate"));
        assertEquals(2L, first.getLong("laborrelstatus.id"));
        Pages.set(bill, "regcomment[1]", "1020");
        // With comment 1020 on row 1, the category chooser offers only 1030.
        assertEquals(Arrays.asList(1030L), Pages.f7(bill, "regcategory", 1).stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
        Pages.set(bill, "regcategory[1]", "1030");
        // Choosing category 1030 disables row 1's effect date.
        assertEquals(false, bill.state("effectdate[1]", "enable"));
        // The numbers the page has already given its rows are collected before saving, leaving out
        // empty ones, so they can be compared with the stored bills.
        List<String> numbers = bill.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("ebillno"))
                .filter(number -> !number.isEmpty()).collect(Collectors.toList());
        Pages.click(bill, "bar_save");
        long id = bill.getModel().getDataEntity().getLong("id");
        // each entry bill is stored with the number that the page gave its row
        assertEquals(numbers, Store.get().loadAll("hdm_regbasebill").stream().filter(reg -> reg.getLong("mid") == id)
                .map(reg -> reg.getString("billno")).collect(Collectors.toList()));
        // Both rows had a number, so the save stored exactly two entry bills.
        assertEquals(2, numbers.size());
        assertEquals(true, bill.state("bar_submit", "visible"));
        // the same people cannot be in a second bill
        list.select(Arrays.asList(15L, 16L));
        Pages.click(list, "tblregapply");
        FormView second = Host.get().currentPage();
        Pages.set(second, "regcomment[0]", "1010");
        Pages.set(second, "regcomment[1]", "1010");
        Pages.click(second, "bar_save");
        // The second save fails for both people and opens the operation result page instead of
        // saving.
        assertEquals("hdm_batchregoperateresult", currentForm());
        assertEquals("2", Host.get().currentPage().state("failpersonlabel", "text"));
        ListView bills = list("hdm_batchregbilllist", "hdm_batchregbill");
        assertShown("row 911 billno=PLZZ-911 regnumber=1 regednumber=0 billstatus=A");
        bills.select(Arrays.asList(912L));
        Pages.click(bills, "tblsubmit");
        // Bill 912 is not in a draft or resubmit status, so submitting it is refused.
        assertShown("error: 只有单据状态为暂存或待重新提交的单据才允许提交。");
        // the entry bills carry the batch's org: a user permitted only on it sees them
        row("hrcs_dataperm", "user", 501L, "dimension", "org", "org", 30L);
        assertEquals(2L, list("hdm_regapplybilllist", "hdm_regbasebill").rows().stream()
                .filter(reg -> reg.getLong("mid") == id).count());
    }

    /**
     * Terminating bill 911 is refused because it is still a draft. For bill 912, a 256-character
     * reason fails the length check. A valid reason then sets the batch to billstatus F, and sets
     * entry bill 722 to regstatus 1050 with the reason. Afterwards only workflow process 7702
     * remains.
     */
    @Test
    void terminateEndsTheBatchAndItsBills() {
        ListView bills = list("hdm_batchregbilllist", "hdm_batchregbill");
        bills.select(Arrays.asList(911L));
        Pages.click(bills, "tblterminate");
        Pages.click(Host.get().currentPage(), "btnok");
        assertShown("error: 检测到当前单据状态为暂存，不可终止流程。");
        // Closes the refused confirm page so that the next terminate opens a fresh one as the
        // current page.
        Host.get().close(Host.get().currentPage());
        bills.select(Arrays.asList(912L));
        Pages.click(bills, "tblterminate");
        FormView confirm = Host.get().currentPage();
        // Builds a reason of 256 copies of one character, so the allowed length is below 256.
        Pages.set(confirm, "termreason", String.join("", Collections.nCopies(256, "x")));
        Pages.click(confirm, "btnok");
        assertShown("error: 终止流程原因 输入长度非法");
        Pages.set(confirm, "termreason", "Restructured");
        Pages.click(confirm, "btnok");
        assertShown("[hdm_batchregbilllist] success: 终止成功。");
        assertEquals("F", Store.get().load("hdm_batchregbill", 912L).getString("billstatus"));
        DynamicObject entryBill = Store.get().load("hdm_regbasebill", 722L);
        assertEquals("1050", entryBill.getString("regstatus"));
        assertEquals("Restructured", entryBill.getString("termreason"));
        assertEquals(Arrays.asList(7702L), Store.get().loadAll("wf_bizprocess").stream().map(row -> row.getLong("id"))
                .collect(Collectors.toList()));
    }

    @Test
    void importRunsTheValidatorsInTheirOrder() throws Exception {
        // Opens a new batch bill and sets org 30 on it before importing.
        FormView bill = Host.get().openBill("hdm_batchregbill", null, OperationStatus.ADDNEW);
        Pages.set(bill, "org", "30");
        // Five rows are imported, and the log indexes them from 2 to 6. Row 2 has no licence, and
        // row 3 uses category 1030, which batch bills do not accept. Row 4 fails both the
        // number-and-name check and the status check. Row 5 lacks three required fields, and row
        // 6's file F999 does not exist.
        List<JSONObject> rows = JSON.parseArray("[{\"ermanfile.number\": \"F005\", \"ermanfile.name\": \"Sun Li\","
                + " \"affaction.name\": \"Regularization\", \"regcomment.name\": \"Agree\", \"laborrelstatus.name\": \"Regular\","
                + " \"effectdate\": \"2026-11-15\", \"regcategory\": \"1010\", \"isviewflow\": \"否\"},"
                + " {\"ermanfile.number\": \"F006\", \"ermanfile.name\": \"Zhou Min\", \"affaction.name\": \"Regularization\","
                + " \"regcomment.name\": \"Disagree\", \"regcategory\": \"1030\", \"isviewflow\": \"是\"},"
                + " {\"ermanfile.number\": \"F001\", \"ermanfile.name\": \"Chen\", \"affaction.name\": \"Regularization\","
                + " \"regcomment.name\": \"Agree\", \"regcategory\": \"1010\", \"isviewflow\": \"否\"},"
                + " {\"ermanfile.number\": \"F005\", \"regcategory\": \"1010\"},"
                + " {\"ermanfile.number\": \"F999\", \"ermanfile.name\": \"Nobody\", \"affaction.name\": \"Regularization\","
                + " \"regcomment.name\": \"Agree\", \"regcategory\": \"1010\", \"isviewflow\": \"否\"}]", JSONObject.class);
        ImportLog log = EntryImport.run(bill, rows);
        assertEquals(Arrays.asList("转正未获得许可，不能办理。"), log.getErrors().get(2));
        assertEquals(Arrays.asList("检测到转正分类为“延期转正”，批量转正申请暂不支持延期转正，请修改。"), log.getErrors().get(3));
        assertTrue(log.getErrors().get(4).containsAll(Arrays.asList("请检查该员工的工号、姓名是否正确。",
                "只可为待转正员工发起转正申请。")));
        assertEquals(Arrays.asList("必录项未录入：*变动操作.名称、*转正意见.名称、*是否允许员工可见流程"), log.getErrors().get(5));
        assertEquals("ermanfile F999 not found", log.getErrors().get(6).get(0));
        // Every row failed, so no entry row was added to the bill.
        assertEquals(0, bill.getModel().getEntryEntity("entryentity").size());
    }

    /**
     * Runs the cross and unique validators directly on two parsed rows. A pending change record
     * for employee 25 blocks file 15, and file 17 is blocked by batch bill PLZZ-911. The back-fill
     * step then clears effectdate and laborrelstatus from a row whose comment is 1020.
     */
    @Test
    void behindTheLicenceTheCrossAndUniqueValidatorsCheckTheirRows() {
        // Adds a pending change record for employee 25 with affaction 1040, the same affaction as
        // the imported rows.
        row("hpfs_chgrecord", "employee", 25L, "status", "pending", "billno", "ZZ-801", "affaction", 1040L);
        JSONObject pending = JSON.parseObject("{\"entryentity\": {\"ermanfile\": {\"id\": 15, \"person_id\": 5, "
                + "\"employee_id\": 25, \"ermanfileNameInDb\": \"Sun Li\", \"preregulardate\": \"2026-11-15\"}, "
                + "\"affaction\": {\"id\": 1040}}}");
        JSONObject inBatch = JSON.parseObject("{\"entryentity\": {\"ermanfile\": {\"id\": 17, \"person_id\": 7, "
                + "\"employee_id\": 27, \"ermanfileNameInDb\": \"Gao Yu\", \"preregulardate\": \"2026-11-10\"}, "
                + "\"affaction\": {\"id\": 1040}}}");
        // The second argument of ImportBillData is the row index under which the log files that
        // row's errors.
        List<ImportBillData> rows = Arrays.asList(new ImportBillData(pending, 2), new ImportBillData(inBatch, 3));
        ImportLog log = new ImportLog();
        new RegBatchCrossValidator().validate(rows, log);
        new RegBillUniqueValidator(0L).validate(rows, log);
        assertEquals(Arrays.asList("检测到Sun Li已发生Regularization（ZZ-801），不可发起转正"), log.getErrors().get(2));
        assertEquals(Arrays.asList("检测到Gao Yu存在其他的转正事务，单据编码为PLZZ-911，不可重复发起。"), log.getErrors().get(3));
        JSONObject disagree = JSON.parseObject("{\"entryentity\": {\"regcomment\": {\"id\": 1020}, "
                + "\"effectdate\": \"2026-11-20\", \"laborrelstatus\": {\"id\": 2}}}");
        // The back-fill event changes the parsed JSON in place, so the assertions read the same
        // object.
        new BatchRegEntryImportPlugin().beforeBackFillData(new kd.hrmp.hies.entry.common.plugin.impt
                .BeforeBackFillDataEventArgs(Collections.singletonList(new ImportBillData(disagree, 2))));
        assertNull(disagree.getJSONObject("entryentity").get("effectdate"));
        assertNull(disagree.getJSONObject("entryentity").get("laborrelstatus"));
    }
}
