/*
 * Base class of the transfer page tests: its @BeforeEach resets the host and loads
 * transfer-data.json, and JUnit runs it before any subclass @BeforeEach, which may replace that
 * data. The static helpers wrap the single Host and Store to open pages, read control state, load
 * stored bills and check the logged messages.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** A run with the transfer test data, and what a user does on the transfer pages. */
abstract class TransferPageTestSupport {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        Store.get().loadFile("src/test/resources/transfer-data.json");
    }

    /** The transfer apply list over the list test data, as user 501. */
    static ListView openApplyList() throws Exception {
        // Swaps in the list data after setup has run. It also sets user 501 on the RequestContext
        // singleton, which keeps that user for later calls until another one is set.
        Store.reset();
        Store.get().loadFile("src/test/resources/transfer-list-data.json");
        RequestContext.get().setCurrUserId(501L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hdm_transferapplylist");
        parameter.setBillFormId("hdm_transferapply");
        parameter.setCustomParam("menuflag", "apply");
        return (ListView) Host.get().open(parameter, null);
    }

    static FormView open(String formId, Long pkId, OperationStatus status) {
        FormView page = Host.get().openBill(formId, pkId, status);
        // Drains the lines logged while the page opened, so that assertShown sees only what the
        // test's own steps produce.
        Host.get().takeJournal();
        return page;
    }

    static Object visible(FormView page, String key) {
        return page.state(key, "visible");
    }

    static Object text(FormView page, String key) {
        return page.state(key, "text");
    }

    static void set(FormView page, String field, String value) {
        Pages.set(page, field, value);
    }

    static DynamicObject stored(long id) {
        // In and out bills are rows of hdm_transferapply too, so this one lookup serves every
        // side.
        return Store.get().load("hdm_transferapply", id);
    }

    static FormView current() {
        return Host.get().currentPage();
    }

    static FormShowParameter opened(String formId) {
        return Host.get().allPages().stream().map(FormView::getFormShowParameter)
                .filter(parameter -> parameter.getFormId().equals(formId)).findFirst().orElse(null);
    }

    /** Asserts that the pages showed a line containing the text since the page was opened. */
    static void assertShown(String text) {
        List<String> journal = Host.get().journal();
        // The failure message lists the whole journal, to show what was logged instead.
        assertTrue(journal.stream().anyMatch(line -> line.contains(text)), text + " not in " + journal);
    }
}
