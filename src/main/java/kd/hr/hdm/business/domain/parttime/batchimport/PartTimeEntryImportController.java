/*
 * Plugs into EntryImportController.importEntry, which calls validate on every row and build only
 * on rows with no messages. Both methods fetch the same card through PersonExternalService, so a
 * passing row looks the card up twice. validate stops early only when the file id is missing or no
 * card is found; otherwise it collects every message.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 批量兼职人员引入：兼职人员（档案）、兼职行政组织、兼职开始日期必填，档案须存在、本次未重复引入、没有进行中的兼职申请；
 * 通过的行按档案卡片带出主任职信息
 */
public class PartTimeEntryImportController extends EntryImportController {

    /**
     * 分录字段 -> 人员档案卡片字段
     */
    private static final String[][] CARD_FIELDS = {{"person", "person_id"}, {"primaryemployee", "employee_id"},
        {"primarycmpemp", "cmpemp_id"}, {"primarydepemp", "depemp_id"}, {"company", "company_id"},
        {"adminorg", "adminorg_id"}, {"position", "position_id"}, {"stdposition", "stdposition_id"},
        {"job", "job_id"}};

    @Override
    protected void validate(JSONObject row, List<JSONObject> importData, ValidateContext context) {
        Long ermanfileId = row.getLong("partperson");
        if (ermanfileId == null) {
            context.addValidateResult("partperson", ResManager.loadKDString("请填写兼职人员。",
                "PartTimeEntryImportController_0", "hr-hdm-business"));
            // Returns at once, because every later check needs the file id.
            return;
        }
        // A missing organization or start date is recorded but does not stop the remaining checks,
        // so one row can collect several messages.
        if (row.get("aadminorg") == null) {
            context.addValidateResult("aadminorg", ResManager.loadKDString("请填写兼职行政组织。",
                "PartTimeEntryImportController_1", "hr-hdm-business"));
        }
        if (row.get("effectdate") == null) {
            context.addValidateResult("effectdate", ResManager.loadKDString("请填写兼职开始日期。",
                "PartTimeEntryImportController_2", "hr-hdm-business"));
        }
        // Compares by reference to skip the row itself. Both rows with the same file get the
        // duplicate message: file 100 on rows 3 and 7 flags both rows.
        if (importData.stream().anyMatch(other -> other != row && ermanfileId.equals(other.getLong("partperson")))) {
            context.addValidateResult("repeat", ResManager.loadKDString("同一人员在本次引入中重复。",
                "PartTimeEntryImportController_3", "hr-hdm-business"));
        }
        // An empty card list means the file does not exist. Returning here skips the application
        // query for a missing file.
        if (PersonExternalService.getInstance().invokeGetCardFields(Collections.singletonList(ermanfileId)).isEmpty()) {
            context.addValidateResult("partperson", ResManager.loadKDString("人员档案不存在。",
                "PartTimeEntryImportController_4", "hr-hdm-business"));
            return;
        }
        // An application counts as in progress when its billstatus is neither "E" nor "F" and its
        // parttimestatus is "0".
        boolean inProgress = ParttimeApplyRepository.getInstance().query("id", new QFilter[] {
            new QFilter("partperson", "=", ermanfileId), new QFilter("billstatus", "not in", Arrays.asList("E", "F")),
            new QFilter("parttimestatus", "=", "0")}).length > 0;
        if (inProgress) {
            context.addValidateResult("billrepeat", ResManager.loadKDString("该人员已有进行中的兼职申请。",
                "PartTimeEntryImportController_5", "hr-hdm-business"));
        }
    }

    @Override
    protected void build(JSONObject row) {
        Map<String, Object> card = PersonExternalService.getInstance()
            .invokeGetCardFields(Collections.singletonList(row.getLong("partperson"))).get(0);
        for (String[] field : CARD_FIELDS) {
            // Each field becomes an object with importprop "id" and the card value as id. A card
            // without that key gives a null id.
            JSONObject reference = new JSONObject();
            reference.put("importprop", "id");
            reference.put("id", card.get(field[1]));
            row.put(field[0], reference);
        }
        row.put("positiontype", card.get("apositiontype"));
        // The entry org copies the row's mainbillorg value.
        row.put("org", row.get("mainbillorg"));
    }
}
