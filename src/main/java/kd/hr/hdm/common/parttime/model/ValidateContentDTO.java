/*
 * Pairs a validation item key with its message text as an immutable value set once in the
 * constructor.
 */
package kd.hr.hdm.common.parttime.model;

/**
 * 一条校验提示：校验项及其内容
 */
public class ValidateContentDTO {

    private final String key;

    private final String content;

    public ValidateContentDTO(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
