/*
 * Maps each field kind to the simple class name of its property type, such as DateProp for DATE.
 */
package kd.hr.hdm.common.parttime.enums;

/**
 * 绘制字段的类型（字段配置的类名）
 */
public enum FieldTypeEnum {

    BASE_DATA("BasedataProp"),
    DATE("DateProp"),
    TEXT("TextProp"),
    MULQUERYPROP("MulQueryProp");

    private final String codeSimpleName;

    FieldTypeEnum(String codeSimpleName) {
        this.codeSimpleName = codeSimpleName;
    }

    public String getCodeSimpleName() {
        return codeSimpleName;
    }
}
