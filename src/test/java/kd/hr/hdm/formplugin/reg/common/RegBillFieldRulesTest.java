/*
 * Opens regularization bill 701 for editing and changes its fields one at a time, checking how
 * each change limits or resets the others. Before each test the host is reset, user 501 is set and
 * reg-data.json is loaded. bill takes the journal after opening, so only messages caused by the
 * test are asserted, and choices reads the ids a field's picker offers.
 */
package kd.hr.hdm.formplugin.reg.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** The regularization bill's field rules: comment, category, effect date and postponement, and its change action. */
class RegBillFieldRulesTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-data.json");
    }

    private static FormView bill() {
        FormView page = Host.get().openBill("hdm_regbasebill", 701L, OperationStatus.EDIT);
        Host.get().takeJournal();
        return page;
    }

    /**
     * Returns 0 for an empty base-data field, so a cleared value is asserted as 0L.
     */
    private static long id(FormView page, String field) {
        DynamicObject value = (DynamicObject) page.getModel().getValue(field);
        return value == null ? 0L : value.getLong("id");
    }

    private static java.util.List<Long> choices(FormView page, String field) {
        return Pages.f7(page, field).stream().map(row -> row.getLong("id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void commentAndEffectDateSetTheCategory() {
        FormView page = bill();
        // With no comment, the category picker offers three categories; comment 1010 narrows them
        // to 1010 and 1020, limits labor relation status to 2 and selects it, and makes the effect
        // date required.
        assertEquals(3, choices(page, "regcategory").size());
        Pages.set(page, "regcomment", "1010");
        assertEquals(java.util.Arrays.asList(1010L, 1020L), choices(page, "regcategory"));
        assertEquals(java.util.Arrays.asList(2L), choices(page, "laborrelstatus"));
        assertEquals(2L, id(page, "laborrelstatus"));
        assertEquals(true, page.state("effectdate", "mustinput"));
        // The category follows the effect date: 2026-09-15 gives 1020 and 2026-10-01 gives 1010.
        Pages.set(page, "effectdate", "2026-09-15");
        assertEquals(1020L, id(page, "regcategory"));
        Pages.set(page, "effectdate", "2026-10-01");
        assertEquals(1010L, id(page, "regcategory"));
        // Choosing 1020 by hand with the later date 2026-10-20 logs the error that, under early
        // regularization, the actual date must come before the expected date.
        Pages.set(page, "effectdate", "2026-10-20");
        Pages.set(page, "regcategory", "1020");
        assertTrue(Host.get().journal().contains("error: 提前转正下，实际转正日期需早于预转正日期，请重新选择"));
    }

    @Test
    void aPostponementIsRequiredComputedAndHeldToTheLegalLimit() {
        FormView page = bill();
        // Category 1030 sets comment 1020, clears labor status, hides the effect date and requires
        // a postponement whose unit defaults to 3.
        Pages.set(page, "regcategory", "1030");
        assertEquals(1020L, id(page, "regcomment"));
        assertEquals(0L, id(page, "laborrelstatus"));
        assertEquals(false, page.state("effectdate", "visible"));
        assertEquals(true, page.state("postponeprobation", "mustinput"));
        assertEquals("3", page.getModel().getValue("postponeprobationunit"));
        // A postponement of 2 on the bill's probation gives 5 months in the view and a postponed
        // date of 2026-12-01; 4 goes past the limit, and answering yes clears both values.
        Pages.set(page, "postponeprobation", "2");
        assertEquals("5个月", page.getModel().getValue("probationexview"));
        assertEquals("2026-12-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(page.getModel().getValue("postponedate")));
        Pages.set(page, "postponeprobation", "4");
        Host.get().answer("yes");
        assertNull(page.getModel().getValue("postponeprobation"));
        assertNull(page.getModel().getValue("postponedate"));
        // Going back to category 1010 drops the postponement requirement.
        Pages.set(page, "regcategory", "1010");
        assertEquals(false, page.state("postponeprobation", "mustinput"));
    }

    @Test
    void aNewBillTakesTheRegularizationActionOfItsTemplate() {
        // Without the config row a new bill takes action 1040; once the hpfs config row for
        // hdm_reg_hpfs_new has isnewchgaction true, it takes 201040.
        assertEquals(1040L, id(Host.get().openBill("hdm_regbasebill", null, OperationStatus.ADDNEW), "affaction"));
        row("hpfs_bizconfig", "businesskey", "hdm_reg_hpfs_new", "isnewchgaction", true);
        assertEquals(201040L, id(Host.get().openBill("hdm_regbasebill", null, OperationStatus.ADDNEW), "affaction"));
    }
}
