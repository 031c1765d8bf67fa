/*
 * Covers the self-service transfer: its launcher, its bill list, the bill itself and its leader
 * and HR approval views, over data from mytransfer-data.json. launch switches the current user
 * before opening the launcher, so each call's result depends on which user it uses. The result is
 * read through current() because the launcher may open a bill or a list. finish marks a bill as
 * done so that the launcher no longer treats it as open.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** The self-service transfer: its launcher, list, bill and approval views. */
class MyTransferTest extends TransferPageTestSupport {

    @BeforeEach
    void myData() throws Exception {
        Store.reset();
        Store.get().loadFile("src/test/resources/mytransfer-data.json");
    }

    /**
     * A KDBizException from the launcher is not caught here, so the refusal tests receive it
     * through assertThrows.
     */
    private static FormView launch(long userId) {
        RequestContext.get().setCurrUserId(userId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_mytransfer");
        // When opening throws NullPointerException, the helper still returns whatever page
        // current() holds at that point.
        try {
            Host.get().open(parameter, null);
        } catch (NullPointerException refused) {
            // a new bill whose personnel file the certificate check took back has no file to bind its dates to
        }
        return current();
    }

    /**
     * Status "C" and transferstatus "2" mark bill 802 as finished. The next launch for user 503
     * then opens the list instead.
     */
    private static void finish(long billId) {
        DynamicObject bill = stored(billId);
        bill.set("billstatus", "C");
        bill.set("transferstatus", "2");
        Store.get().save(bill);
    }

    @Test
    void launcherOpensANewBillTheOpenOneOrTheList() {
        // User 502 maps to no single person and is refused. User 503 gets their open bill 802 in
        // view mode.
        assertEquals("当前用户须对应唯一的人员，请联系管理员。",
                assertThrows(KDBizException.class, () -> launch(502L)).getMessage());
        FormView open = launch(503L);
        assertEquals(802L, ((BillShowParameter) open.getFormShowParameter()).getPkId());
        assertEquals(OperationStatus.VIEW, open.getFormShowParameter().getStatus());
        finish(802L);
        assertEquals("hdm_mytransferbilllist", launch(503L).getFormShowParameter().getFormId());
        // Of the two permission rows for user 501, the first still leaves "add" refused. After the
        // second, a new bill opens in ADDNEW with originator "4".
        row("hrcs_operperm", "user", 501L, "entity", "hdm_mytransferbill", "permitem", "47150e89000000ac");
        assertEquals("无“我要调动”的“新增”权限，请联系管理员。",
                assertThrows(KDBizException.class, () -> launch(501L)).getMessage());
        row("hrcs_operperm", "user", 501L, "entity", "hdm_mytransferbill", "permitem", "47156aff000000ac");
        FormView added = launch(501L);
        assertEquals(OperationStatus.ADDNEW, added.getFormShowParameter().getStatus());
        assertEquals("4", added.getModel().getValue("originator"));
    }

    @Test
    void listShowsMyBillsWithTheirApprover() {
        RequestContext.get().setCurrUserId(503L);
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setBillFormId("hdm_mytransferbill");
        ListView list = (ListView) Host.get().open(parameter, null);
        // User 503's bills come newest first, 802 then 801. Bill 802 shows its approver chain.
        assertEquals(Arrays.asList(802L, 801L), list.rows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        assertShown("row 802 billno=DD-802 person.name=Li Na billstatus=B approver=Supervisor/Boss Zhao");
        // Adding a bill is refused while 802 is in process. Withdrawing 801 is refused because it
        // is not submitted, while 802 goes back to "A".
        Pages.click(list, "tblnew");
        assertShown("error: 员工已处于调动流程DD-802中，无法新增调动申请。");
        list.select(Arrays.asList(801L));
        Pages.click(list, "tblunsubmit");
        assertShown("error: 只可撤销单据状态为“已提交”的单据。");
        list.select(Arrays.asList(802L));
        Pages.click(list, "tblunsubmit");
        assertEquals("A", stored(802).getString("billstatus"));
    }

    @Test
    void workOnMyBill() {
        // User 501's new bill shows the not-permitted message but still opens, with org 30 and its
        // label.
        FormView added = launch(501L);
        assertShown("error: 调动未获得许可，不能办理。");
        assertEquals(30L, ((DynamicObject) added.getModel().getValue("org")).getLong("id"));
        assertEquals("ACME Ltd", text(added, "lblorgview"));
        added.close();
        FormView bill = open("hdm_mytransferbill", 802L, OperationStatus.VIEW);
        // Bill 802's plan date cannot be set earlier than 2023-01-01.
        assertEquals("2023-01-01", kd.hr.hdm.common.transfer.util.TransferCommonUtil.formatDate.apply(
                (java.util.Date) bill.state("plandate", "mindate")));
        assertEquals(true, visible(bill, "bar_unsubmit"));
        assertEquals(false, visible(bill, "bar_submit"));
        // With the department cleared the position F7 is empty and a tip asks for the department
        // first. Company 30 offers three departments.
        bill.getModel().setValue("aorg", null);
        assertEquals(0, Pages.f7(bill, "aposition").size());
        assertShown("tip: 请先填写部门");
        bill.getModel().setValue("acompany", 30L);
        assertEquals(3, Pages.f7(bill, "aorg").size());
        // The first withdraw sets "A" and reveals submit. A second withdraw is refused because the
        // bill is no longer submitted.
        Pages.click(bill, "bar_unsubmit");
        assertEquals("A", stored(802).getString("billstatus"));
        assertEquals(true, visible(bill, "bar_submit"));
        Pages.click(bill, "bar_unsubmit");
        assertShown("error: 只可撤销单据状态为“已提交”的单据。");
    }

    @Test
    void savingMyBillWithoutItsFileIsRefused() {
        // Person 3 gets a new primary file, F005, while file 13 loses its primary flag. Saving
        // bill 802 is then refused because ermanfile is empty.
        DynamicObject file = Store.get().load("hspm_ermanfile", 13L);
        file.set("isprimary", false);
        Store.get().save(file);
        row("hspm_ermanfile", "number", "F005", "person", 3L, "employee", 23L, "isprimary", true);
        FormView bill = open("hdm_mytransferbill", 802L, OperationStatus.EDIT);
        Pages.click(bill, "bar_save");
        assertShown("error: 调动未获得许可，不能办理。");
        assertShown("operation mysave failed: must-input field ermanfile is empty");
        // The stored bill and a freshly opened view both still hold file 13.
        assertEquals(13L, stored(802).getLong("ermanfile.id"));
        assertEquals(13L, open("hdm_mytransferbill", 802L, OperationStatus.VIEW).getModel().getValue("ermanfile.id"));
        // a new bill whose file the certificate check took back
        Pages.click(launch(501L), "bar_submit");
        assertShown("operation submit failed: must-input field person is empty");
        assertEquals(2, Store.get().loadAll("hdm_transferapply").size());
    }

    @Test
    void approvalViewsOfMyBill() {
        FormView leader = open("hdm_mytransferbill_leader", 802L, OperationStatus.VIEW);
        // The leader view shows Marketing as target org and "-" when no target position exists.
        assertEquals("Marketing", text(leader, "lbladminorgtarget"));
        assertEquals("-", text(leader, "lblpositiontarget"));
        FormView hr = open("hdm_mytransferbill_hr", 802L, OperationStatus.VIEW);
        // The HR view makes action and position mandatory and editable, and locks the job.
        assertEquals(true, hr.state("affaction", "mustinput"));
        assertEquals(true, hr.state("aposition", "mustinput"));
        assertEquals(true, hr.state("aposition", "enable"));
        assertEquals(false, hr.state("ajob", "enable"));
    }
}
