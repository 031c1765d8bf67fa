/*
 * Runs each batch transfer workflow plugin on a stored batch and checks the status codes it leaves
 * on the header and on both entries. batch() writes batch 10 with two entries for persons 1 and 2,
 * and notify hands the plugin an execution keyed "10", so assertBatch always reads that same row.
 * In eachStepSetsHeaderAndEntries the four plugins run in turn on one batch, so each step starts
 * from the codes the previous one left.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow;

import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Execution;
import kd.bos.host.Store;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.batch.BatchTransferAgreeAndEndWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.batch.BatchTransferAgreeWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.batch.BatchTransferRejectWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.batch.BatchTransferTerminateWorkflowPlugin;

class BatchTransferWorkflowTest {

    @BeforeEach
    void data() {
        Store.reset();
        row("hrpi_person", "id", 1L, "name", "Wang");
        // Persons 1 and 2 are the ones batch() puts on its two entries.
        row("hrpi_person", "id", 2L, "name", "Li");
    }

    private static void batch(long id, String billStatus) {
        // Header billstatus and auditstatus, and both entry status pairs, all start at the given
        // code, with transferstatus "1" on each entry.
        DynamicObject batch = row("hdm_transferbatch", "id", id, "billstatus", billStatus, "auditstatus", billStatus);
        for (long person = 1L; person <= 2L; person++) {
            DynamicObject entry = batch.getDynamicObjectCollection("entryentity").addNew();
            entry.set("person", person);
            entry.set("transferstatus", "1");
            entry.set("entrybillstatus", billStatus);
            entry.set("entryauditstatus", billStatus);
        }
        Store.get().save(batch);
    }

    private static void assertBatch(String bill, String audit, String transfer, String entryBill, String entryAudit) {
        DynamicObject batch = stored("hdm_transferbatch", 10L);
        assertEquals(bill, batch.getString("billstatus"));
        assertEquals(audit, batch.getString("auditstatus"));
        DynamicObjectCollection entries = batch.getDynamicObjectCollection("entryentity");
        // Asserts exactly two entries, so a plugin that adds or drops entry rows fails here.
        assertEquals(2, entries.size());
        for (DynamicObject entry : entries) {
            assertEquals(transfer, entry.getString("transferstatus"));
            assertEquals(entryBill, entry.getString("entrybillstatus"));
            assertEquals(entryAudit, entry.getString("entryauditstatus"));
        }
    }

    private static void notify(IWorkflowPlugin plugin) {
        // The business key is the batch id as text, and the second argument is left null.
        plugin.notify(new Execution("10", null));
    }

    @Test
    void eachStepSetsHeaderAndEntries() {
        batch(10L, "B");
        notify(new BatchTransferAgreeWorkflowPlugin());
        assertBatch("D", "D", "1", "D", "D");
        notify(new BatchTransferAgreeAndEndWorkflowPlugin());
        assertBatch("C", "C", "4", "C", "C");
        notify(new BatchTransferRejectWorkflowPlugin());
        assertBatch("G", "A", "1", "G", "A");
        notify(new BatchTransferTerminateWorkflowPlugin());
        assertBatch("E", "E", "3", "E", "E");
        // reject and terminate each noticed both entries
        assertEquals(4, Store.get().loadAll("hpfs_chgnotice").size());
    }

    @Test
    void abandonedBatchIsLeftAlone() {
        // When the batch starts at "F", terminate changes nothing: every code stays as written,
        // including transferstatus "1".
        batch(10L, "F");
        notify(new BatchTransferTerminateWorkflowPlugin());
        assertBatch("F", "F", "1", "F", "F");
    }
}
