/*
 * Pairs one bill with its ValidateContext, so validators can read the bill and record failures for
 * it through the same object. Both references are fixed at construction.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.parttime.entity.ValidateContext;

/**
 * 待校验的单据及其校验上下文
 */
public class DataDiv {

    private final DynamicObject dataEntity;
    private final ValidateContext validatorContext;

    public DataDiv(DynamicObject dataEntity, ValidateContext validatorContext) {
        this.dataEntity = dataEntity;
        this.validatorContext = validatorContext;
    }

    public DynamicObject getDynamicObject() {
        return dataEntity;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}
