/*
 * Works the regularization apply bill, its list and its self-service forms through the test host,
 * checking messages, stored status codes and the forms that open. Before each test the host is
 * reset, user 501 is set and reg-data.json is loaded, and the self-service tests switch the user.
 * bill opens a bill and takes the journal so only later messages are asserted, stored reads a bill
 * back from the store, and openForms lists the form ids of every open page.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import static kd.bos.host.TestData.assertShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** The regularization apply bill: filling it from an employee, save, submit, withdraw, terminate, and its list. */
class RegApplyBillTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-data.json");
    }

    private static FormView bill(Long id, OperationStatus status) {
        FormView page = Host.get().openBill("hdm_regbasebill", id, status);
        Host.get().takeJournal();
        return page;
    }


    private static DynamicObject stored(long id) {
        return Store.get().load("hdm_regbasebill", id);
    }


    private static List<String> openForms() {
        return Host.get().allPages().stream().map(page -> page.getFormShowParameter().getFormId())
                .collect(Collectors.toList());
    }

    @Test
    void fillingFromAnEmployeeIsRefusedByTheLicenceCheck() {
        FormView page = bill(null, OperationStatus.ADDNEW);
        // Without an HR org the employee picker is empty and shows an error; with org 30 it offers
        // files 11, 14 and 15, and choosing 11 fails the licence check and is cleared.
        assertEquals(0, Pages.f7(page, "ermanfile").size());
        assertShown("error: 请先录入人事管理组织，再添加人员");
        Pages.set(page, "org", "30");
        assertEquals(Arrays.asList(11L, 14L, 15L), Pages.f7(page, "ermanfile").stream().map(file -> file.getLong("id"))
                .collect(Collectors.toList()));
        Pages.set(page, "ermanfile", "11");
        assertShown("error: 转正未获得许可，不能办理。");
        assertNull(page.getModel().getValue("ermanfile"));
        // behind the check: a bill that holds the employee shows the person card, tutor, probation and key events
        FormView stored = bill(701L, OperationStatus.EDIT);
        assertEquals("Chen Jing", stored.state("name1", "text"));
        assertEquals("Sales", stored.state("orglabel", "text"));
        assertEquals("3个月", stored.getModel().getValue("probationtext"));
        assertEquals("Boss Zhao", stored.getModel().getValue("tutor"));
        // Opening 701 also opens the card form and the two empty-info forms.
        assertTrue(openForms().containsAll(Arrays.asList("hdm_cardviewtpl", "hdm_regemptyinfo", "hdm_regemptyinfoexam")));
        Pages.tips(stored, "chargeimage");
        assertEquals("3000000002", Host.get().currentPage().getFormShowParameter().getCustomParam("id"));
    }

    @Test
    void saveSubmitAndWithdrawWithTheirChecksAndConfirms() {
        FormView page = bill(701L, OperationStatus.EDIT);
        // Comment 1010 sets labor status 2; save then names the missing category and effect date.
        Pages.set(page, "regcomment", "1010");
        assertEquals(2L, ((DynamicObject) page.getModel().getValue("laborrelstatus")).getLong("id"));
        Pages.click(page, "bar_save");
        assertShown("error: 请填写：转正分类、实际转正日期。");
        // A date after the expected date asks for confirmation, and nothing is written until yes:
        // the stored date stays null, then becomes 2026-10-20 and the page turns to VIEW.
        Pages.set(page, "effectdate", "2026-10-20");
        Pages.set(page, "regcategory", "1010");
        Pages.click(page, "bar_save");
        assertShown("confirm: 实际转正日期晚于预转正日期，可能会有用工风险，是否继续？");
        assertNull(stored(701L).getDate("effectdate"));
        Host.get().answer("yes");
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        assertEquals("2026-10-20", new java.text.SimpleDateFormat("yyyy-MM-dd").format(stored(701L).getDate("effectdate")));
        // Submit and withdraw each confirm first; on yes the stored status goes from A to B and
        // back, and while submitted the status label is blue.
        Pages.click(page, "bar_submit");
        Host.get().answer("yes");
        assertEquals("B", stored(701L).getString("billstatus"));
        assertEquals("#276FF5", page.state("lbregstatus", "forecolor"));
        Pages.click(page, "bar_unsubmit");
        Host.get().answer("yes");
        assertEquals("A", stored(701L).getString("billstatus"));
    }

    @Test
    void anEmployeeNoLongerOnProbationCannotApply() {
        // Bill 702's employee is no longer on probation, so submit is refused and the bill stays
        // at D.
        FormView page = bill(702L, OperationStatus.EDIT);
        Pages.click(page, "bar_submit");
        assertShown("error: 非试用状态的员工不允许发起转正申请");
        assertEquals("D", stored(702L).getString("billstatus"));
    }

    @Test
    void terminateAbandonsTheWorkflowAfterItsConfirm() {
        // Bill 703's employee is already regularized, so terminate is refused.
        Pages.click(bill(703L, OperationStatus.VIEW), "bar_terminate");
        assertShown("error: 员工已转正，不可终止转正流程。");
        FormView page = bill(702L, OperationStatus.VIEW);
        Pages.click(page, "bar_terminate");
        FormView confirm = Host.get().currentPage();
        // The confirm page needs a reason; with one, 702 turns to F with regstatus 1050, its
        // workflow process is gone and a discard change record is written.
        Pages.click(confirm, "btnok");
        assertShown("error: 请填写终止原因。");
        Pages.set(confirm, "termreason", "Left early");
        Pages.click(confirm, "btnok");
        assertShown("success: 终止转正流程成功。");
        DynamicObject bill = stored(702L);
        assertEquals("F", bill.getString("billstatus"));
        assertEquals("1050", bill.getString("regstatus"));
        assertEquals("Left early", bill.getString("termreason"));
        assertTrue(Store.get().loadAll("wf_bizprocess").isEmpty());
        assertEquals("CHGOPERATION_DISCARDSCHEDULE", Store.get().loadAll("hpfs_chgrecord").get(0).getString("operatetype"));
    }

    @Test
    void theListKeepsItsRowAndStatusRules() {
        ListView list = kd.bos.host.TestData.list("hdm_regapplysource", "hdm_regbasebill");
        // The list holds bills 701, 702, 703 and 705, sorted before comparing.
        assertEquals(Arrays.asList(701L, 702L, 703L, 705L), list.rows().stream().map(row -> row.getLong("id")).sorted()
                .collect(Collectors.toList()));
        // With 701 and 703 selected, withdraw refuses those not submitted or in approval, and
        // delete refuses those not in draft.
        list.select(Arrays.asList(701L, 703L));
        Pages.click(list, "tblunsubmit");
        assertShown("error: 只可撤销单据状态为已提交/审批中的单据!");
        Pages.click(list, "tbldel");
        assertShown("error: 只可删除单据状态为暂存的单据！");
        // Terminate on 703 alone fails, and on 702 alone opens the confirm form.
        list.select(Arrays.asList(703L));
        Pages.click(list, "tblterminate");
        assertShown("error: 员工已转正，不可终止转正流程。");
        list.select(Arrays.asList(702L));
        Pages.click(list, "tblterminate");
        assertEquals("hdm_regtermconfirm", Host.get().currentPage().getFormShowParameter().getFormId());
        Host.get().close(Host.get().currentPage());
        // With both selected, the list names ZZ-703 as not terminable and on yes opens the confirm
        // for the remaining 702 only.
        list.select(Arrays.asList(702L, 703L));
        Pages.click(list, "tblterminate");
        assertShown("confirm: 以下单据不可终止转正流程：ZZ-703。是否继续终止其余1张单据的转正流程？");
        Host.get().answer("yes");
        assertEquals("[702]", Host.get().currentPage().getFormShowParameter().getCustomParam("ids").toString());
        Host.get().close(Host.get().currentPage());
        list.select(Arrays.asList(701L, 703L));
        // When none can be terminated, each bill's error is logged in selection order and the
        // operation is cancelled; taking the journal first leaves only those three messages.
        Host.get().takeJournal();
        Pages.click(list, "tblterminate");
        assertEquals(Arrays.asList("error: 转正申请尚未提交，不可终止转正流程。", "error: 员工已转正，不可终止转正流程。",
                "operation donothing_terminate cancelled"), Host.get().takeJournal());
        list.select(Arrays.asList(701L));
        // Draft 701 is deleted with no confirm answered, and the link of 703 opens it in view
        // mode.
        Pages.click(list, "tbldel");
        assertNull(stored(701L));
        list.clickLink(703L);
        assertEquals(703L, ((DynamicObject) Host.get().currentPage().getModel().getDataEntity()).getLong("id"));
        assertEquals(OperationStatus.VIEW, Host.get().currentPage().getFormShowParameter().getStatus());
    }

    @Test
    void selfServiceOpensTheOwnBillInProcessAndSubmitsIt() {
        // As user 503 the self-service form opened as new shows bill 705 in view mode; after
        // modify and submit it stores B with comment and category 1010 and the effect date equal
        // to the expected date, then opens the submitted page.
        RequestContext.get().setCurrUserId(503L);
        FormView page = Host.get().openBill("hdm_regselfhelpbill", null, OperationStatus.ADDNEW);
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        assertEquals(705L, page.getModel().getDataEntity().getLong("id"));
        Pages.click(page, "bar_modify");
        Pages.click(page, "bar_submit");
        DynamicObject bill = stored(705L);
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(1010L, bill.getLong("regcomment.id"));
        assertEquals(1010L, bill.getLong("regcategory.id"));
        assertEquals(bill.getDate("preactualdate"), bill.getDate("effectdate"));
        assertEquals("hdm_reg_self_submited_pc", Host.get().currentPage().getFormShowParameter().getFormId());
    }

    @Test
    void selfServiceRefusesAnotherBillInProcessAndStopsAtTheLicence() {
        // User 502 already has a bill in process: the confirm is answered cancel and the page is
        // closed.
        RequestContext.get().setCurrUserId(502L);
        FormView page = Host.get().openBill("hdm_regselfhelpbill", null, OperationStatus.ADDNEW);
        assertShown("confirm: 您已经有一条在过程中的转正申请，无需重新发起转正申请");
        Host.get().answer("cancel");
        assertTrue(!Host.get().allPages().contains(page));
        RequestContext.get().setCurrUserId(504L);
        // For 504 the licence confirm appears, the page keeps file 15 with no expected date, and
        // the list link of 705 opens the supply form.
        page = Host.get().openBill("hdm_regselfhelpbill", null, OperationStatus.ADDNEW);
        assertShown("confirm: 您的许可校验异常，无法发起转正，请联系系统管理员确认许可信息！");
        assertEquals(15L, page.getModel().getDataEntity().getLong("ermanfile.id"));
        assertNull(page.getModel().getValue("preactualdate"));
        ListView list = kd.bos.host.TestData.list("hdm_regapplysource", "hdm_regbasebill");
        list.clickLink(705L);
        assertEquals("hdm_regselfhelp_supply", Host.get().currentPage().getFormShowParameter().getFormId());
    }
}
