/*
 * Takes three inputs and returns nothing, so it serves as a lambda target for side effects over
 * three values.
 */
package kd.hr.hdm.business.domain.transfer.service;

/**
 * 三参数消费者（页面、模型、分录行）
 */
@FunctionalInterface
public interface HdmConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
