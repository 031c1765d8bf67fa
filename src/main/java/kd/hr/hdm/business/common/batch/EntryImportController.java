/*
 * Base class for batch entry import. Subclasses supply per-row validation and completion.
 * importEntry returns one wrapper per input row, in input order.
 */
package kd.hr.hdm.business.common.batch;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.common.parttime.entity.ValidateContext;

/**
 * 批量单据分录引入：每行记下行号（rowNum 取 Excel 行号 excelRowIndex）并校验，通过的行补全数据
 */
public abstract class EntryImportController {

    public List<EntryImportWrapper> importEntry(List<JSONObject> importData) {
        return importData.stream().map(row -> {
            // rowNum is set before validate runs, so validators and later consumers see the Excel
            // row index. A missing excelRowIndex leaves rowNum null.
            row.put("rowNum", row.getInteger("excelRowIndex"));
            // A fresh context for each row keeps messages from leaking between rows.
            ValidateContext context = new ValidateContext();
            // The whole import list is passed so a validator can compare rows, for example to find
            // duplicates.
            validate(row, importData, context);
            if (context.getValidateResult().isEmpty()) {
                build(row);
            }
            return new EntryImportWrapper(row, context);
        }).collect(Collectors.toList());
    }

    /**
     * 校验一行，不通过的提示记入 context
     *
     * @param importData 本次引入的全部行
     */
    protected abstract void validate(JSONObject row, List<JSONObject> importData, ValidateContext context);

    /**
     * 补全通过校验的行
     */
    protected abstract void build(JSONObject row);
}
