/*
 * Exercises the transfer apply bill's field cascades, its checks and its picker filters on new
 * bills built over the transfer-change-data fixture. changeData resets the store and reloads the
 * fixture before every test and sets the current user to 0. Rows added by one test are therefore
 * gone in the next, and pickers are read as user 0 unless a test switches user. Each test sets
 * fields through set and then reads back the model values, field states and messages the bill
 * raised. id and f7 turn references and picker rows into plain ids for comparison. One test calls
 * the person and validator services directly to check the repeat rule that sits behind the page's
 * certificate check.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;

/** Filling a transfer bill from an employee, the cascades of its fields and the filters of its pickers. */
class TransferBillPropChangedTest extends TransferPageTestSupport {

    @BeforeEach
    void changeData() throws Exception {
        // The reset must come before loadFile, so only the fixture's rows are present when a test
        // starts.
        Store.reset();
        Store.get().loadFile("src/test/resources/transfer-change-data.json");
        RequestContext.get().setCurrUserId(0L);
    }

    private static FormView newBill() {
        return open("hdm_transferapply", null, OperationStatus.ADDNEW);
    }

    /**
     * Returns 0 for an empty reference so tests can compare without a null check; a reference with
     * id 0 would read the same.
     */
    private static long id(FormView page, String field) {
        DynamicObject value = (DynamicObject) page.getModel().getValue(field);
        return value == null ? 0L : value.getLong("id");
    }

    /**
     * Gives the ids of the rows the field's picker offers after the page has applied its filters,
     * in the order they come back.
     */
    private static List<Long> f7(FormView page, String field) {
        return Pages.f7(page, field).stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void choosingAnEmployeeIsRefusedByTheCertificateCheck() {
        FormView page = newBill();
        set(page, "ermanfile", "11");
        assertShown("error: 调动未获得许可，不能办理。");
        assertNull(page.getModel().getValue("ermanfile"));
        assertNull(page.getModel().getValue("person"));
        Host.get().takeJournal();
        set(page, "personfield", "71");
        assertShown("error: 调动未获得许可，不能办理。");
        assertNull(page.getModel().getValue("personfield"));
    }

    @Test
    void behindTheCheckARepeatBillForTheFileIsRefused() {
        // These card fields for file 11 are the input the repeat check reads.
        Map<String, Object> card = PersonExternalService.getInstance()
                .invokeGetCardFields(Collections.singletonList(11L)).get(0);
        assertNull(ITransferValidatorService.getInstance().checkRepeatByErmanfile(card));
        // A bill for file 11 with transferstatus "3" and billstatus C is not a repeat; one with
        // "1" and B is, and the message names that bill.
        row("hdm_transferapply", "billno", "DD-0009", "ermanfile", 11L, "transferstatus", "3", "billstatus", "C");
        assertNull(ITransferValidatorService.getInstance().checkRepeatByErmanfile(card));
        row("hdm_transferapply", "billno", "DD-0010", "ermanfile", 11L, "transferstatus", "1", "billstatus", "B");
        assertEquals("该人员已有进行中的调配单DD-0010，不能重复发起。",
                ITransferValidatorService.getInstance().checkRepeatByErmanfile(card));
    }

    @Test
    void orgPositionAndPostPatternCascade() {
        FormView page = newBill();
        set(page, "bcompany", "30");
        set(page, "affaction", "1050");
        assertEquals(30L, id(page, "acompany"));
        assertEquals(30L, id(page, "arealitycompany"));
        set(page, "aposition", "52");
        assertEquals(32L, id(page, "aorg"));
        assertEquals(32L, id(page, "arealityorg"));
        assertEquals(62L, id(page, "ajob"));
        assertEquals(true, visible(page, "ajob"));
        assertEquals(Collections.singletonList(3L), ((DynamicObjectCollection) page.getModel()
                .getValue("arealitysuperior")).stream().map(row -> row.getLong("fbasedataid.id"))
                .collect(Collectors.toList()));
        set(page, "postpattern", "0");
        assertNull(page.getModel().getValue("aposition"));
        assertEquals(true, page.state("astposition", "mustinput"));
        assertEquals(false, page.state("aposition", "mustinput"));
        set(page, "astposition", "55");
        assertEquals(55L, id(page, "arealitystposition"));
        assertEquals(62L, id(page, "ajob"));
        set(page, "aorg", "31");
        assertNull(page.getModel().getValue("astposition"));
        set(page, "plandate", "2026-08-01");
        assertEquals(page.getModel().getValue("plandate"), page.getModel().getValue("realitydate"));
    }

    @Test
    void theCompanyMustFollowTheChangeAction() {
        FormView page = newBill();
        set(page, "bcompany", "30");
        set(page, "affaction", "1060");
        set(page, "acompany", "30");
        assertShown("error: 跨公司调动的调入公司不能与调出公司相同。");
        assertNull(page.getModel().getValue("acompany"));
        set(page, "acompany", "35");
        assertEquals(35L, id(page, "arealitycompany"));
        set(page, "affaction", "1050");
        assertEquals(30L, id(page, "acompany"));
        // an org of another company brings that company, which an in-company transfer refuses
        set(page, "aorg", "36");
        assertShown("error: 公司内调动的调入公司须与调出公司一致。");
        assertNull(page.getModel().getValue("acompany"));
        assertNull(page.getModel().getValue("aorg"));
    }

    @Test
    void jobOrgEvaluationJobAndSchemesCascade() {
        FormView page = newBill();
        set(page, "aevaluationjob", "61");
        assertEquals(401L, id(page, "ajobgradescm"));
        assertEquals(411L, id(page, "ajoblevelscm"));
        assertEquals(true, page.state("ajobgrade", "enable"));
        set(page, "ajobgrade", "403");
        set(page, "ajobgradescm", "null");
        assertNull(page.getModel().getValue("ajobgrade"));
        assertEquals(false, page.state("ajobgrade", "enable"));
        set(page, "ajoborg", "30");
        assertNull(page.getModel().getValue("aevaluationjob"));
        assertNull(page.getModel().getValue("ajoblevelscm"));
        assertEquals(true, page.state("ajobgradescm", "enable"));
    }

    @Test
    void baseLocationCountryAndSuperiorRules() {
        FormView page = newBill();
        set(page, "abaselocation", "92");
        assertEquals(82L, id(page, "acountry"));
        set(page, "acountry", "81");
        assertNull(page.getModel().getValue("abaselocation"));
        set(page, "person", "1");
        // setValue is called directly to pass the multi-select an array; person 1 as their own
        // superior is refused and the list is emptied.
        page.getModel().setValue("arealitysuperior", new Object[]{1L});
        assertShown("error: 直接上级不能是调动人员本人。");
        assertEquals(0, ((DynamicObjectCollection) page.getModel().getValue("arealitysuperior")).size());
    }

    @Test
    void dispatchNumberLinksItsAppointmentRelationAfterTheConfirm() {
        FormView page = newBill();
        set(page, "bemployee", "21");
        set(page, "appdispatchnum", "D-7");
        assertShown("confirm: 任（免）职文号D-7已有任免关系“Sales rep appointment”");
        assertNull(page.getModel().getValue("appremoverel"));
        Host.get().answer("yes");
        assertEquals(901L, id(page, "appremoverel"));
        set(page, "appdispatchnum", "D-8");
        assertNull(page.getModel().getValue("appremoverel"));
    }

    @Test
    void pickersGetTheirFiltersGuardsAndTips() {
        FormView page = newBill();
        set(page, "bcompany", "30");
        set(page, "affaction", "1060");
        assertEquals(false, f7(page, "acompany").contains(30L));
        // The standard position picker comes back empty, with a tip, until an in org is chosen.
        assertEquals(Collections.emptyList(), f7(page, "astposition"));
        assertShown("tip: 请先选择调入部门后再选择调入标准岗位");
        set(page, "acompany", "35");
        // With company 35 the org picker offers only org 36, and the base location picker offers
        // 91 and 92.
        assertEquals(Collections.singletonList(36L), f7(page, "aorg"));
        assertEquals(java.util.Arrays.asList(91L, 92L), f7(page, "abaselocation"));
        // The job picker is read as user 501, who sees only job 62.
        RequestContext.get().setCurrUserId(501L);
        assertEquals(Collections.singletonList(62L), f7(page, "ajob"));
        set(page, "aevaluationjob", "61");
        assertEquals(java.util.Arrays.asList(402L, 403L), f7(page, "ajobgrade"));
        assertEquals(Collections.singletonList(412L), f7(page, "ajoblevel"));
        // A second new bill with only org 32 set shows that the position and standard position
        // pickers filter on that org.
        FormView other = newBill();
        set(other, "aorg", "32");
        assertEquals(java.util.Arrays.asList(52L, 53L), f7(other, "aposition"));
        assertEquals(Collections.singletonList(55L), f7(other, "astposition"));
    }
}
