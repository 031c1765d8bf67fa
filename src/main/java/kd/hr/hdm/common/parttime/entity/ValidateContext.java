/*
 * Collects per-item validation messages in two insertion-ordered maps, one for failures and one
 * for tips that need confirmation, and derives an overall level from them. setResult routes a
 * message to one map by level, and getRange and getResultLevel both rank failures above tips.
 * Reusing a key overwrites the earlier message but keeps its original position in the order.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

/**
 * 校验上下文：校验项 -> 校验不通过的提示；另有只需用户确认的提示
 */
public class ValidateContext {

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    private final Map<String, String> validateTips = new LinkedHashMap<>();

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    public void addValidateResult(String key, String message) {
        validateResult.put(key, message);
    }

    /**
     * 提示按校验顺序以分号拼接（一行的日志）
     */
    public String compllexMap2String() {
        // Joins with the full-width semicolon, so messages "A" and "B" give "A；B", and no failures
        // give an empty string.
        return String.join("；", validateResult.values());
    }

    /**
     * 提示按校验顺序换行拼接
     */
    public String map2String() {
        return String.join("\n", validateResult.values());
    }

    public void addValidateTips(String key, String tips) {
        validateTips.put(key, tips);
    }

    /**
     * 确认提示：校验项 -> 提示，按校验顺序
     */
    public Map<String, String> getValidateTips() {
        return validateTips;
    }

    /**
     * 按级别记下一项校验的提示：不通过的为校验结果，需确认的为提示，通过的不记
     */
    public void setResult(ValidateRangeEnum range, String key, String message) {
        // A VALIDATE_PASS or null range matches neither branch and records nothing.
        if (range == ValidateRangeEnum.VALIDATE_ERROR) {
            addValidateResult(key, message);
        } else if (range == ValidateRangeEnum.VALIDATE_WARNING) {
            addValidateTips(key, message);
        }
    }

    /**
     * 校验结果级别：有不通过的为不通过，只有提示的为需确认
     */
    public ValidateRangeEnum getRange() {
        if (!validateResult.isEmpty()) {
            return ValidateRangeEnum.VALIDATE_ERROR;
        }
        return validateTips.isEmpty() ? ValidateRangeEnum.VALIDATE_PASS : ValidateRangeEnum.VALIDATE_WARNING;
    }

    /**
     * 校验结果级别：1 不通过，2 需确认提示，0 通过
     */
    public String getResultLevel() {
        // Same precedence as getRange: failures win even when tips also exist.
        if (!validateResult.isEmpty()) {
            return "1";
        }
        return validateTips.isEmpty() ? "0" : "2";
    }
}
