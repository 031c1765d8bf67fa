/*
 * Holds one imported row and the context with its validation messages, as produced by
 * EntryImportController.importEntry. Both are kept in final fields set only by the constructor.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.common.parttime.entity.ValidateContext;

/**
 * 引入的一行分录数据及其校验结果
 */
public class EntryImportWrapper {

    private final JSONObject jsonObject;

    private final ValidateContext validateContext;

    public EntryImportWrapper(JSONObject jsonObject, ValidateContext validateContext) {
        this.jsonObject = jsonObject;
        this.validateContext = validateContext;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }
}
