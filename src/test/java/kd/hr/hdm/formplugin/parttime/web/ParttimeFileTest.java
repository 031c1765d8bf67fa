/*
 * Covers importing and exporting part-time bills, browsing part-time files, and ending part-time
 * jobs against fixtures from parttime-file-data.json. Each test resets the host and points the
 * export directory at target/export, where the export test reads the written workbook back with
 * Apache POI. Messages and downloads are checked through the host journal, and dialogs are
 * followed through the current page.
 */
package kd.hr.hdm.formplugin.parttime.web;

import static kd.bos.host.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/** Importing and exporting part-time bills, part-time files and ending part-time jobs. */
class ParttimeFileTest {

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        Store.get().loadFile("src/test/resources/parttime-file-data.json");
        // Set per test before any export; the export test then opens target/export/partbills.xlsx.
        System.setProperty("hdm.export.dir", "target/export");
    }

    private static ListView list(String formId, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        return (ListView) Host.get().open(parameter, null);
    }

    /**
     * params are name/value pairs put into the custom params, where the file pages read erfileid
     * and person.
     */
    private static FormView page(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.get().open(parameter, null);
    }

    /**
     * Loads the stored employee file row, to check businessstatus after an end.
     */
    private static DynamicObject file(long id) {
        return Store.get().load("hspm_ermanfile", id);
    }

    private static void assertShown(String text) {
        // Passes if any journal line contains the text; the failure message lists the journal.
        assertTrue(Host.get().journal().stream().anyMatch(line -> line.contains(text)), text + " not in "
                + Host.get().journal());
    }

    @Test
    void importResolvesAllowedActionsAndPrimaryFilesAndExportResolvesActionsAlike() throws Exception {
        ListView bills = list("hdm_parttimeapplybilllist", "hdm_parttimeapplybill");
        // Two rows for person number F001: action PT resolves, action TR does not.
        List<JSONObject> rows = JSON.parseArray("[{\"billno\": \"JZ-901\", \"partperson\": {\"number\": \"F001\"},"
                + " \"affaction\": {\"number\": \"PT\"}}, {\"billno\": \"JZ-902\", \"partperson\": {\"number\": \"F001\"},"
                + " \"affaction\": {\"number\": \"TR\"}}]", JSONObject.class);
        // Failures are keyed by row, with the second input row reported under key 2; only that row
        // fails.
        Map<Integer, String> failed = Pages.importList(bills, rows);
        assertEquals("affaction TR not found", failed.get(2));
        DynamicObject imported = Store.get().loadAll("hdm_parttimeapplybill").stream()
                .filter(bill -> "JZ-901".equals(bill.getString("billno"))).findFirst().get();
        // F001 resolves to file 11, and imported bills are tagged with source hr_import.
        assertEquals(11L, imported.getLong("partperson.id"));
        assertEquals("hr_import", imported.getString("source"));
        // The returned url ends with the file name, and the file is written under the export
        // directory.
        String url = Pages.exportList(bills, "partbills");
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File("target/export/partbills.xlsx"))) {
            // Rows 1 to 3 of the first sheet, cell 5, hold the action; at least one row shows
            // Part-time and one holds no action name.
            List<String> actions = Arrays.asList(1, 2, 3).stream().map(row -> workbook.getSheetAt(0).getRow(row)
                    .getCell(5).getStringCellValue()).collect(Collectors.toList());
            assertTrue(actions.contains("Part-time") && actions.contains(""), actions.toString());
        }
        assertTrue(url.endsWith("partbills.xlsx"));
    }

    @Test
    void browsePartTimeFiles() {
        ListView files = list("hdm_partfilelist", "hspm_ermanfile");
        // Files come back as 15, 17, 16, not in id order.
        assertEquals(Arrays.asList(15L, 17L, 16L), files.rows().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        // The journal row for file 15 shows its fields, with the end date left empty.
        assertShown("row 15 person.headsculpture= name=Chen Jing person.name=Chen Jing startdate=2026-03-01 enddate=  ");
        // The end button shows for file 15 and is hidden for 16, which is already ended.
        assertEquals(true, page("hdm_partfile", "erfileid", 15L).state("endparttime", "visible"));
        assertEquals(false, page("hdm_partfile", "erfileid", 16L).state("endparttime", "visible"));
        // The detail page for file 15 and person 1 shows position 52, reason 71 and no end date;
        // the primary assignment page shows position 51.
        FormView info = page("hdm_partfileinfo_dv", "erfileid", 15L, "person", 1L);
        assertEquals(52L, ((DynamicObject) info.getModel().getValue("aposition")).getLong("id"));
        assertEquals(71L, ((DynamicObject) info.getModel().getValue("parttimereason")).getLong("id"));
        assertEquals(null, info.getModel().getValue("enddate"));
        FormView primary = page("hdm_partempposorgrel_dv", "erfileid", 15L, "person", 1L);
        assertEquals(51L, ((DynamicObject) primary.getModel().getValue("position")).getLong("id"));
    }

    @Test
    void endPartTimeJobs() {
        ListView files = list("hdm_partfilelist", "hspm_ermanfile");
        files.select(Arrays.asList(16L));
        // File 16 alone is refused because it is already ended.
        Pages.click(files, "tblendparttime");
        assertShown("error: 当前档案已终止，请勿重复操作。");
        // the ended file's assignment is a job, with no position
        row("hrpi_empposorgrel", "id", 612L, "person", 1L, "company", 30L, "adminorg", 32L, "apositiontype", "2",
                "islatestrecord", "1", "businessstatus", "-1");
        // With all three selected, a confirmation page opens first and flags one mismatch through
        // incongruentlabel 1.
        files.select(Arrays.asList(15L, 16L, 17L));
        Pages.click(files, "tblendparttime");
        FormView confirm = Host.get().currentPage();
        assertEquals("hdm_mulconfirmendpartfile", confirm.getFormShowParameter().getFormId());
        assertEquals(1, (int) confirm.getFormShowParameter().<Integer>getCustomParam("incongruentlabel"));
        Pages.click(confirm, "btnok");
        FormView end = Host.get().currentPage();
        assertEquals("hdm_endparttime", end.getFormShowParameter().getFormId());
        // Saving end date 2026-02-01 reports one success and two failures: file 17 becomes -1,
        // file 15 stays 1, and one end bill is stored.
        Pages.set(end, "partenddate", "2026-02-01");
        Pages.click(end, "save");
        FormView result = Host.get().currentPage();
        assertEquals("hdm_confirmresult", result.getFormShowParameter().getFormId());
        assertEquals("1", result.state("success", "text"));
        assertEquals("2", result.state("fail", "text"));
        assertEquals("-1", file(17).getString("businessstatus"));
        assertEquals("1", file(15).getString("businessstatus"));
        assertEquals(1, Store.get().loadAll("hdm_parttimeendbill").size());
        // Confirming the result offers a download, which shows as a journal line.
        Pages.click(result, "btnok");
        assertShown("download: ");
    }
}
