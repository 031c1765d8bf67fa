/*
 * Runs the single transfer apply workflow plugins on one stored bill each, and checks the status
 * codes they set, the change notices and messages they store, and that a failure leaves nothing
 * written. Setup stores user 501 and a person 1 tied to that user. bill() writes a bill for person
 * 1 with billstatus and auditstatus "D" and transferinstatus "A", and takes transferstatus and
 * transferoutstatus from its arguments. Services.reset after each test undoes any service a test
 * registered.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow;

import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Execution;
import kd.bos.host.Services;
import kd.bos.host.Store;
import kd.hr.hdm.formplugin.transfer.web.workflow.apply.TransferApplyAuditPassWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.apply.TransferApplyTerminalWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.terminal.TransferTerminalWorkflowPlugin;

class TransferApplyWorkflowTest {

    @BeforeEach
    void data() {
        Store.reset();
        row("bos_user", "id", 501L, "name", "Wang");
        // Person 1 points at user 501, which is why the terminal test expects its message to go to
        // "501".
        row("hrpi_person", "id", 1L, "name", "Wang", "user", 501L);
    }

    @AfterEach
    void restoreServices() {
        Services.reset();
    }

    private static DynamicObject bill(long id, String transferStatus, String outStatus) {
        return row("hdm_transferapply", "id", id, "person", 1L, "transferstatus", transferStatus,
                "billstatus", "D", "auditstatus", "D", "transferoutstatus", outStatus, "transferinstatus", "A");
    }

    @Test
    void auditPassSetsToEffectAndAudited() {
        bill(100L, "1", "D");
        // The execution carries the bill id as text: "100" for row 100.
        new TransferApplyAuditPassWorkflowPlugin().notify(new Execution("100", null));
        DynamicObject bill = stored("hdm_transferapply", 100L);
        assertEquals("4", bill.getString("transferstatus"));
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("C", bill.getString("auditstatus"));
    }

    @Test
    void terminalTerminatesNoticesAndMessagesThePerson() {
        bill(100L, "1", "D");
        new TransferApplyTerminalWorkflowPlugin().notify(new Execution("100", null));
        DynamicObject bill = stored("hdm_transferapply", 100L);
        assertEquals("3", bill.getString("transferstatus"));
        assertEquals("E", bill.getString("billstatus"));
        assertEquals("E", bill.getString("auditstatus"));
        List<DynamicObject> notices = Store.get().loadAll("hpfs_chgnotice");
        assertEquals(1, notices.size());
        assertEquals(100L, notices.get(0).getLong("billid"));
        assertEquals("termination", notices.get(0).getString("operatetype"));
        List<DynamicObject> messages = Store.get().loadAll("bos_message");
        assertEquals(1, messages.size());
        assertEquals("501", messages.get(0).getString("userids"));
    }

    @Test
    void inOutTerminalMarksOnlyTheSideInFlow() {
        bill(100L, "1", "D");
        bill(101L, "1", "C");
        // The side that changes follows transferoutstatus. Bill 100, with "D", gets "E" on the out
        // side and transferstatus "3". Bill 101, with "C", keeps "C" there and gets "E" on the in
        // side.
        new TransferTerminalWorkflowPlugin().notify(new Execution("100", null));
        new TransferTerminalWorkflowPlugin().notify(new Execution("101", null));
        DynamicObject outSide = stored("hdm_transferapply", 100L);
        assertEquals("E", outSide.getString("transferoutstatus"));
        assertEquals("A", outSide.getString("transferinstatus"));
        assertEquals("3", outSide.getString("transferstatus"));
        DynamicObject inSide = stored("hdm_transferapply", 101L);
        assertEquals("C", inSide.getString("transferoutstatus"));
        assertEquals("E", inSide.getString("transferinstatus"));
    }

    @Test
    void terminatedBillIsLeftAlone() {
        // The audit pass skips a bill whose transferstatus is "3", so its billstatus stays "D".
        bill(100L, "3", "D");
        new TransferApplyAuditPassWorkflowPlugin().notify(new Execution("100", null));
        assertEquals("D", stored("hdm_transferapply", 100L).getString("billstatus"));
    }

    @Test
    void failureInsideRollsBackItsWrites() {
        bill(100L, "1", "D");
        // Every call to the person service now throws, so the terminal plugin fails while looking
        // up the user; afterwards transferstatus is still "1" and no notice is stored.
        Services.register("hrpi", "IHRPIPersonService", "getUserIdByPersonIds", args -> {
            throw new IllegalStateException("user service down");
        });
        assertThrows(IllegalStateException.class,
            () -> new TransferApplyTerminalWorkflowPlugin().notify(new Execution("100", null)));
        assertEquals("1", stored("hdm_transferapply", 100L).getString("transferstatus"));
        assertTrue(Store.get().loadAll("hpfs_chgnotice").isEmpty());
        // A business key that is not a number fails with NumberFormatException, and bill 100 keeps
        // billstatus "D".
        assertThrows(NumberFormatException.class,
            () -> new TransferApplyAuditPassWorkflowPlugin().notify(new Execution("not-a-number", null)));
        assertEquals("D", stored("hdm_transferapply", 100L).getString("billstatus"));
    }
}
