/*
 * Builds an evaluation template on a new hdm_regtestmodel page by picking areas and items through
 * picker lists, then checks the drawn order, the saved entry rows and the default flag. A fresh
 * template page is opened before each test, after the host is reset and the ask and exam data is
 * loaded, so each test starts from an empty template. pick clicks a control, records what the
 * picker offers and returns those picked, while drawnOrder and itemOrder read the order back from
 * the rendered panel items.
 */
package kd.hr.hdm.formplugin.reg.web;

import static kd.bos.host.TestData.assertShown;
import static kd.bos.host.TestData.row;
import static kd.bos.host.TestData.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.ListView;
import kd.bos.host.Pages;
import kd.bos.host.Store;

/** Evaluation templates: their areas and items, order, default, save and preview. */
class RegTestModelTest {

    /**
     * The page under test; every helper reads or clicks it.
     */
    private FormView template;

    @BeforeEach
    void data() throws Exception {
        Host.reset();
        RequestContext.get().setCurrUserId(501L);
        Store.get().loadFile("src/test/resources/reg-askexam-data.json");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hdm_regtestmodel");
        template = Host.get().open(parameter, null);
    }

    /** Clicks a control that opens a picker; returns the ids it offers after picking those given. */
    private List<Long> pick(String key, Long... ids) {
        Pages.click(template, key);
        ListView picker = (ListView) Host.get().currentPage();
        // The offered ids are read before selecting, and as the tests show, a picker leaves out
        // areas or items already in the template.
        List<Long> offered = picker.rows().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        // The cast makes the list hold plain Object elements for select.
        picker.select(Arrays.asList((Object[]) ids));
        picker.invokeOperation("returndata");
        return offered;
    }

    private String drawnOrder() {
        String items = String.valueOf(template.state("flexregtestpanel", "items"));
        // Whichever of areas 841 and 842 appears first in the drawn items comes first; if 841 is
        // not drawn its index is -1, which also gives 841,842.
        return items.indexOf("id=flexexamtype841") < items.indexOf("id=flexexamtype842") ? "841,842" : "842,841";
    }

    private String itemOrder() {
        String items = String.valueOf(template.state("flexexamitemlist841", "items"));
        // Splitting on the item panel prefix and skipping the text before the first match leaves
        // one part per item, whose first three characters are taken as its id, so
        // ...flexexamitem851...flexexamitem854... gives 851,854.
        return Arrays.stream(items.split("id=flexexamitem")).skip(1).map(part -> part.substring(0, 3))
                .collect(Collectors.joining(","));
    }

    @Test
    void areasAndItemsAreAddedFromThePickersMovedAndDeleted() {
        // Area 842 is added first and 841 after it, so 842 is drawn first.
        assertEquals(Arrays.asList(841L, 842L), pick("lbladdtype", 842L));
        assertEquals(Arrays.asList(841L), pick("vecaddtype", 841L));
        assertEquals("842,841", drawnOrder());
        // Area 841 gets items 851, 852 and 854, after which the item picker of 842 offers only
        // 853.
        assertEquals(Arrays.asList(851L, 852L, 854L), pick("vectoradditem841", 851L, 852L, 854L));
        assertEquals(Arrays.asList(853L), pick("lbladditem842"));
        // With 854 selected, move up puts it before 852, move down puts it back, and delete
        // removes it.
        Pages.click(template, "flexlistitem841s854");
        Pages.click(template, "lblmoveup841");
        assertEquals("851,854,852", itemOrder());
        Pages.click(template, "lblmovedown841");
        assertEquals("851,852,854", itemOrder());
        Pages.click(template, "lbldeleteitem841");
        assertEquals("851,852", itemOrder());
        Pages.click(template, "vecsettop841");
        assertEquals("841,842", drawnOrder());
        Pages.click(template, "vecsetbottom841");
        assertEquals("842,841", drawnOrder());
        // Deleting area 841 asks first: no keeps it, yes removes it, after which the area picker
        // offers 841 again.
        Pages.click(template, "vecdeltype841");
        Host.get().answer("no");
        assertEquals("842,841", drawnOrder());
        Pages.click(template, "vecdeltype841");
        Host.get().answer("yes");
        assertFalse(String.valueOf(template.state("flexregtestpanel", "items")).contains("flexexamtype841"));
        assertEquals(Arrays.asList(841L), pick("lbladdtype"));
    }

    @Test
    void aTemplateHoldsAtMostTwentyAreas() {
        // Twenty-one new area rows are picked at once; the template refuses them with the tip of
        // at most 20 areas and draws none, so its items state is null.
        Long[] areas = new Long[21];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = (Long) row("hdm_examtype", "name", "Area " + i).getPkValue();
        }
        pick("lbladdtype", areas);
        assertShown("tip: 考评模板区域不能超过20个，无法添加新的区域");
        assertEquals("null", String.valueOf(template.state("flexregtestpanel", "items")));
    }

    @Test
    void savingWritesTheDrawnItemsAndMakesItTheOnlyDefault() {
        // An empty template gives the tip that at least one item is needed, and with areas but no
        // items the save is cancelled.
        Pages.click(template, "bar_save");
        assertShown("tip: 该考评模板下至少需要1行考评题目，请继续配置");
        pick("lbladdtype", 841L, 842L);
        Pages.click(template, "bar_save");
        assertShown("operation save cancelled");
        pick("vectoradditem842", 853L);
        pick("vectoradditem841", 852L, 851L);
        Pages.set(template, "number", "T03");
        // Marking T03 default warns that T01 is the default now and will be replaced once this
        // template is saved.
        Pages.set(template, "isdefault", "true");
        assertShown("tip: 默认考评模板：T01已存在，成功保存后更换为当前考评模板作为默认方案");
        Pages.click(template, "bar_save");
        Object id = template.getModel().getDataEntity().getPkValue();
        // Entry rows follow the drawn order: area 841 first with its items in picked order 852
        // then 851, then 842 with 853.
        assertEquals(Arrays.asList("841/852", "841/851", "842/853"), stored("hdm_regtestmodel", (Long) id)
                .getDynamicObjectCollection("entryentity").stream().map(row -> row.getLong("regexamtype.id") + "/"
                        + row.getLong("regexamitem.id")).collect(Collectors.toList()));
        // After the save template 801 is no longer default and the new one is.
        assertFalse(stored("hdm_regtestmodel", 801L).getBoolean("isdefault"));
        assertTrue(stored("hdm_regtestmodel", (Long) id).getBoolean("isdefault"));
        // Once saved, the add-area label opens no picker.
        FormView before = Host.get().currentPage();
        Pages.click(template, "lbladdtype");
        assertEquals(before, Host.get().currentPage());
    }

    @Test
    void previewOpensWithTheAreasDrawn() {
        pick("lbladdtype", 842L);
        pick("vectoradditem842", 853L);
        // Preview passes the drawn areas as the examtypelist parameter, which carries the name of
        // the one item, 853.
        Pages.click(template, "bar_preview");
        FormView preview = Host.get().currentPage();
        assertEquals("hdm_testmodelpreview", preview.getFormShowParameter().getFormId());
        Object areas = preview.getFormShowParameter().getCustomParam("examtypelist");
        assertTrue(areas.toString().contains("\"examitemname\":\"Selling\""));
    }
}
