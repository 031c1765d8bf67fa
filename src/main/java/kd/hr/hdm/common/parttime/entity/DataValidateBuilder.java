package kd.hr.hdm.common.parttime.entity;

/**
 * 校验数据的构建
 */
public final class DataValidateBuilder {

    private DataValidateBuilder() {
    }

    /**
     * 单条数据的校验
     */
    public static <T> DataValidate<T> builderSinge(T data) {
        return new DataValidate<>(data);
    }
}
