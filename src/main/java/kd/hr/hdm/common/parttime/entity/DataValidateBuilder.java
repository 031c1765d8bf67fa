/*
 * Creates DataValidate wrappers, either singly or one per list element in the list's order.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.List;
import java.util.stream.Collectors;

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

    /**
     * 每条数据一个校验
     */
    public static <T> List<DataValidate<T>> builderCollection(List<T> data) {
        // An empty list gives an empty list; a null list throws a NullPointerException at
        // stream().
        return data.stream().map(DataValidateBuilder::builderSinge).collect(Collectors.toList());
    }
}
