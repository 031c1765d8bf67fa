/*
 * Checks the two postpone-confirmation workflow plugins against a store seeded fresh for each
 * test. Bill 200 leads through file 11 and person 1 to user 501. Bill 201 leads through file 12 to
 * person 2, who has no user. Each Execution carries the bill id as text and, for the confirm
 * plugin, a decision that is null, "reject" or "approve".
 */
package kd.hr.hdm.formplugin.reg.workflow;

import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Execution;
import kd.bos.host.Store;

class RegPostponeWorkflowTest {

    @BeforeEach
    void data() {
        Store.reset();
        row("bos_user", "id", 501L, "name", "Wang");
        row("hrpi_person", "id", 1L, "name", "Wang", "user", 501L);
        row("hrpi_person", "id", 2L, "name", "Li");
        row("hspm_ermanfile", "id", 11L, "person", 1L);
        row("hspm_ermanfile", "id", 12L, "person", 2L);
        row("hdm_regbasebill", "id", 200L, "ermanfile", 11L, "probationremark", "old");
        row("hdm_regbasebill", "id", 201L, "ermanfile", 12L);
    }

    @Test
    void allocationReturnsTheSystemUserOfTheBillsPerson() {
        RegPostponeConfirmAllocationPlugin plugin = new RegPostponeConfirmAllocationPlugin();
        // Only bill 200 resolves to a user. An empty id, an unknown bill 999 and a person without
        // a user all give an empty list instead of an error.
        assertEquals(Collections.singletonList(501L), plugin.calcUserIds(new Execution("200", null)));
        assertTrue(plugin.calcUserIds(new Execution("", null)).isEmpty());
        assertTrue(plugin.calcUserIds(new Execution("999", null)).isEmpty());
        assertTrue(plugin.calcUserIds(new Execution("201", null)).isEmpty());
    }

    @Test
    void confirmWritesAnswerTimesAndRemark() {
        RegPostponeConfirmPlugin plugin = new RegPostponeConfirmPlugin();
        // With no decision the plugin stores result "1" and a start time but no end time. The
        // remark "old" is left untouched.
        plugin.notify(new Execution("200", null));
        DynamicObject bill = stored("hdm_regbasebill", 200L);
        assertEquals("1", bill.getString("postponeaskresult"));
        assertNotNull(bill.getDate("postponeaskstarttime"));
        assertNull(bill.getDate("postponeaskendtime"));
        assertEquals("old", bill.getString("probationremark"));

        // "reject" stores result "3" and an end time, and the remark is still kept.
        plugin.notify(new Execution("200", "reject"));
        bill = stored("hdm_regbasebill", 200L);
        assertEquals("3", bill.getString("postponeaskresult"));
        assertNotNull(bill.getDate("postponeaskendtime"));
        assertEquals("old", bill.getString("probationremark"));

        // "approve" stores result "2" and overwrites the remark with 人员已同意.
        plugin.notify(new Execution("200", "approve"));
        bill = stored("hdm_regbasebill", 200L);
        assertEquals("2", bill.getString("postponeaskresult"));
        assertEquals("人员已同意", bill.getString("probationremark"));
    }
}
