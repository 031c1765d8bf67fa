/*
 * Validates and fills each imported row of a batch transfer; it is used through the shared
 * singleton. validate adds keyed messages to the ValidateContext. A missing file id stops at once.
 * A missing plan date or a duplicate within importData is recorded, but checking goes on. A file
 * id with no card stops before the open-bill check. build hands the row to
 * TransferEntryImportDataBuilder, which needs the file to have a card.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;

/**
 * 批量调动人员引入：人员档案、计划调动日期必填，档案须存在、本次未重复引入、没有进行中的调配单
 */
public final class TransferEntryImportController extends EntryImportController {

    private static final TransferEntryImportController INSTANCE = new TransferEntryImportController();

    private TransferEntryImportController() {
    }

    public static TransferEntryImportController getInstance() {
        return INSTANCE;
    }

    @Override
    protected void validate(JSONObject row, List<JSONObject> importData, ValidateContext context) {
        Long ermanfileId = row.getLong("ermanfile");
        // Without a file id no later check can run, so the method returns after this one message.
        if (ermanfileId == null) {
            context.addValidateResult("ermanfile", ResManager.loadKDString("请填写人员档案。",
                "TransferEntryImportController_0", "hr-hdm-business"));
            return;
        }
        // Recorded without returning, so one row can collect several messages.
        if (row.get("plandate") == null) {
            context.addValidateResult("plandate", ResManager.loadKDString("请填写计划调动日期。",
                "TransferEntryImportController_1", "hr-hdm-business"));
        }
        // Compares by reference to skip the row itself. Two rows with the same file id each get
        // the repeat message.
        if (importData.stream().anyMatch(other -> other != row && ermanfileId.equals(other.getLong("ermanfile")))) {
            context.addValidateResult("repeat", ResManager.loadKDString("同一人员在本次引入中重复。",
                "TransferEntryImportController_2", "hr-hdm-business"));
        }
        List<Map<String, Object>> cards = PersonExternalService.getInstance()
            .invokeGetCardFields(Collections.singletonList(ermanfileId));
        // An empty card list means the id matches no file. Returning here keeps cards.get(0) below
        // from failing.
        if (cards.isEmpty()) {
            context.addValidateResult("ermanfile", ResManager.loadKDString("人员档案不存在。",
                "TransferEntryImportController_3", "hr-hdm-business"));
            return;
        }
        // A non-null string from checkRepeatByErmanfile is used as the message and stored under
        // billrepeat.
        String repeat = ITransferValidatorService.getInstance().checkRepeatByErmanfile(cards.get(0));
        if (repeat != null) {
            context.addValidateResult("billrepeat", repeat);
        }
    }

    @Override
    protected void build(JSONObject row) {
        TransferEntryImportDataBuilder.build(row);
    }
}
