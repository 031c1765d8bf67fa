package kd.hr.hdm.business.domain.transfer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 校验上下文：校验项 -> 校验不通过的提示
 */
public class ValidateContext {

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    public void addValidateResult(String key, String message) {
        validateResult.put(key, message);
    }

    /**
     * 提示按校验顺序换行拼接
     */
    public String map2String() {
        return String.join("\n", validateResult.values());
    }
}
