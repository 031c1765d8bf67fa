/*
 * Runs the confirm and information-change dialogs from the transfer apply list and checks what
 * they store. openList opens the list before each test, and openFromList selects rows, clicks a
 * toolbar key and returns the current page. notices and occupation read the change notices and
 * staff occupations that a completed dialog writes. Confirm goes through its checks one at a time,
 * each blocking OK until fixed. It then sets transferstatus "4", occupies staff, and writes modify
 * and effect notices. Information change stores the page in one go with a single modify notice.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** Confirming the arrival of transfers and changing their information, from the transfer apply list. */
class TransferConfirmAndInfoChangeTest extends TransferPageTestSupport {

    private ListView list;

    @BeforeEach
    void openList() throws Exception {
        list = openApplyList();
    }

    /**
     * Returns current(): the dialog the click opened, or the list itself when the click only shows
     * a message.
     */
    private FormView openFromList(String key, Long... ids) {
        list.select(Arrays.asList((Object[]) ids));
        Host.get().takeJournal();
        Pages.click(list, key);
        return current();
    }

    /**
     * The operatetype of each stored change notice, in store order.
     */
    private static List<String> notices() {
        return Store.get().loadAll("hpfs_chgnotice").stream().map(notice -> notice.getString("operatetype"))
                .collect(Collectors.toList());
    }

    /**
     * The first staff occupation stored for the bill id, or null when there is none.
     */
    private static DynamicObject occupation(long billId) {
        return Store.get().loadAll("haos_staffoccupy").stream().filter(row -> row.getLong("billid") == billId)
                .findFirst().orElse(null);
    }

    @Test
    void confirmingOneBillChecksItThenOccupiesStaffNotifiesAndEffects() {
        // 204 opens the confirm dialog with the in org 32 taken from the bill.
        FormView dialog = openFromList("tblconfirm", 204L);
        assertEquals("hdm_transferconfirm", dialog.getFormShowParameter().getFormId());
        assertEquals(32L, ((DynamicObject) dialog.getModel().getValue("arealityorg")).getLong("id"));
        set(dialog, "realitydate", "2026-12-01");
        Pages.click(dialog, "btnok");
        // Org 32's staff count is full while occupation 811 exists; deleting 811 lets the staff
        // check pass.
        assertShown("error: Marketing编制已满。");
        Store.get().delete("haos_staffoccupy", 811L);
        set(dialog, "realitydate", "2099-01-01");
        Pages.click(dialog, "btnok");
        assertShown("error: 实际调动日期不能晚于今天。");
        set(dialog, "realitydate", "2026-05-01");
        Pages.click(dialog, "btnok");
        assertShown("error: 实际调动日期不能早于人员当前任职的开始日期2026-06-01。");
        set(dialog, "realitydate", "2026-11-10");
        Pages.click(dialog, "btnok");
        assertShown("error: 实际调动日期不能早于调入组织的成立日期。");
        set(dialog, "realitydate", "2026-12-01");
        // With a valid date the bill gets transferstatus "4" and transfereffectstatus "1", the
        // date is stored, an occupation is made, and modify then effect notices are written.
        Pages.click(dialog, "btnok");
        assertEquals("4", stored(204).getString("transferstatus"));
        assertEquals("1", stored(204).getString("transfereffectstatus"));
        assertEquals("2026-12-01", kd.hr.hdm.common.transfer.util.TransferCommonUtil.formatDate.apply(stored(204).getDate("realitydate")));
        assertNotNull(occupation(204));
        assertEquals(Arrays.asList("modify", "effect"), notices());
        assertShown("success: 操作成功，调动结果同步中。");
    }

    @Test
    void confirmRules() {
        openFromList("tblconfirm", 203L);
        assertShown("error: 只可确认调动状态=待调动的单据。");
        // The person on 209 has left, so OK is refused.
        FormView quit = openFromList("tblconfirm", 209L);
        set(quit, "realitydate", "2026-11-01");
        Pages.click(quit, "btnok");
        assertShown("error: Sun Mei已离职，不能确认到岗。");
        quit.close();
        // another bill of the person in progress: a confirm, and cancelling it clears the date
        row("hdm_transferapply", "billno", "DD-210", "person", 4L, "originator", "0", "billstatus", "B",
                "transferstatus", "0");
        FormView dialog = openFromList("tblconfirm", 204L);
        Pages.click(dialog, "btnok");
        assertShown("confirm: 该人员另有进行中的调配单DD-210，是否继续？");
        // Answering cancel clears realitydate on the dialog.
        Host.get().answer("cancel");
        assertNull(dialog.getModel().getValue("realitydate"));
        dialog.close();
        // Two selected rows are refused before any dialog opens.
        openFromList("tblconfirm", 203L, 204L);
        assertShown("error: 一次只能操作一条数据。");
    }

    @Test
    void infoChangeStoresThePageInOneGo() {
        FormView dialog = openFromList("tblinfochange", 204L);
        assertEquals("hdm_infochange", dialog.getFormShowParameter().getFormId());
        set(dialog, "aorg", "31");
        set(dialog, "aposition", "51");
        set(dialog, "realitydate", "2026-11-25");
        // One OK stores the real org and position, moves the occupation to org 31, writes a single
        // modify notice and returns to the list.
        Pages.click(dialog, "btnok");
        DynamicObject bill = stored(204);
        assertEquals(31L, bill.getLong("arealityorg.id"));
        assertEquals(51L, bill.getLong("arealityposition.id"));
        assertEquals(31L, occupation(204).getLong("org.id"));
        assertEquals(Arrays.asList("modify"), notices());
        assertShown("success: 信息变更成功");
        assertEquals("hdm_transferapplylist", current().getFormShowParameter().getFormId());
    }

    @Test
    void infoChangeAcrossAnotherBillStoresInOneGoAfterTheConfirm() {
        row("hdm_transferapply", "billno", "DD-210", "person", 4L, "originator", "0", "billstatus", "B",
                "transferstatus", "0");
        FormView dialog = openFromList("tblinfochange", 204L);
        set(dialog, "aorg", "31");
        Pages.click(dialog, "btnok");
        assertShown("confirm: 该人员另有进行中的调配单DD-210，是否继续？");
        // After the yes the change stores just as it would without the other bill: the occupation
        // moves and one modify notice is written.
        Host.get().answer("yes");
        assertEquals(31L, occupation(204).getLong("org.id"));
        assertEquals(Arrays.asList("modify"), notices());
    }

    @Test
    void infoChangeReloadsAndNamesWhatChangedMeanwhile() {
        // A data permission only on org 33 does not cover bill 204, so OK is refused.
        row("hrcs_dataperm", "user", 501L, "dimension", "adminorg", "org", 33L);
        FormView denied = openFromList("tblinfochange", 204L);
        Pages.click(denied, "btnok");
        assertShown("error: 无该单据的数据权限。");
        denied.close();
        // All data permission rows are removed, and occupation 811 with them, as in the confirm
        // test where 811 fills org 32's staff.
        Store.get().loadAll("hrcs_dataperm").forEach(perm -> Store.get().delete("hrcs_dataperm", perm.getLong("id")));
        Store.get().delete("haos_staffoccupy", 811L);
        FormView dialog = openFromList("tblinfochange", 204L);
        set(dialog, "realitydate", "2026-12-01");
        // The stored bill is changed behind the open dialog, with a later modifytime, so OK finds
        // the date, org and position changed meanwhile.
        DynamicObject bill = stored(204);
        bill.set("realitydate", kd.bos.host.Store.parseDate("2026-11-30"));
        bill.set("arealityorg", 31L);
        bill.set("arealityposition", 51L);
        bill.set("modifytime", kd.bos.host.Store.parseDate("2026-12-10 08:00:00"));
        Store.get().save(bill);
        Pages.click(dialog, "btnok");
        // The message names each changed field, the dialog reloads org 31 from the store, and
        // nothing is occupied.
        assertShown("error: 调动日期,调入部门,调入岗位,已发生变更，请再次确认");
        assertEquals(31L, ((DynamicObject) dialog.getModel().getValue("aorg")).getLong("id"));
        assertNull(occupation(204));
    }
}
