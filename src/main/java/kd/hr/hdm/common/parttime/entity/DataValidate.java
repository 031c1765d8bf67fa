/*
 * Wraps one piece of data with its own error list, warning list and validation context. Each
 * instance creates all three empty, and the getters return them directly so callers fill them in
 * place.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 待校验的数据及其不通过（错误）、需确认（警告）的提示
 */
public class DataValidate<T> {

    private final T data;

    private final List<String> errors = new ArrayList<>();

    private final List<String> warnings = new ArrayList<>();

    private final ValidateContext validatorContext = new ValidateContext();

    public DataValidate(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}
