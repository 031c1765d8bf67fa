/*
 * Three-input function returning R, usable as a lambda target alongside the java.util.function
 * types.
 */
package kd.hr.hdm.business.domain.transfer.service;

/**
 * 三参数函数（页面、模型、分录行）
 */
@FunctionalInterface
public interface HdmFunction<A, B, C, R> {

    R apply(A a, B b, C c);
}
