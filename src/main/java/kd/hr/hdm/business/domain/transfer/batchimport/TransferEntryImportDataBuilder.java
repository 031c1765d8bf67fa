/*
 * Fills a batch transfer import row from its employment file's card. Each pair in CARD_FIELDS
 * copies one card key into one row key. amainorg is then copied from the row's own mainbillorg.
 * The row's file must already have a card.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;

/**
 * 批量调动引入行的数据补全：按人员档案卡片带出调动前信息，组织取批量单的组织
 */
public final class TransferEntryImportDataBuilder {

    /**
     * 分录字段 -> 人员档案卡片字段
     */
    private static final String[][] CARD_FIELDS = {{"person", "person_id"}, {"bemployee", "employee_id"},
        {"bdepemp", "depemp_id"}, {"bcompany", "company_id"}, {"borg", "adminorg_id"}, {"bposition", "position_id"},
        {"bstposition", "stdposition_id"}, {"bjob", "job_id"}, {"bpostpattern", "apositiontype"},
        {"bbaselocation", "location_id"}, {"laborreltype", "laborreltype_id"}, {"laborrelstatus", "laborrelstatus_id"}};

    private TransferEntryImportDataBuilder() {
    }

    public static void build(JSONObject row) {
        // Takes the first card without checking, so a file id with no card fails here. The
        // controller's validate step rejects such rows with a message.
        Map<String, Object> card = PersonExternalService.getInstance()
            .invokeGetCardFields(Collections.singletonList(row.getLong("ermanfile"))).get(0);
        for (String[] field : CARD_FIELDS) {
            // A key missing from the card puts null into the row, overwriting any value the import
            // supplied.
            row.put(field[0], card.get(field[1]));
        }
        row.put("amainorg", row.get("mainbillorg"));
    }
}
