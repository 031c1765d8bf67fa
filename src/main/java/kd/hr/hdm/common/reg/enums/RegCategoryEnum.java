/*
 * Gives each category its fixed Long id, 1010, 1020 or 1030; because these are boxed values,
 * compare them with equals.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正分类（hdm_regcategory），其 group 为转正意见
 */
public enum RegCategoryEnum {

    /**
     * 正常转正
     */
    NOMAL(1010L),
    /**
     * 提前转正
     */
    INADVANCE(1020L),
    /**
     * 延期转正
     */
    POSTPHONE(1030L);

    private final Long id;

    RegCategoryEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
