package kd.hr.hdm.common.transfer.util;

/**
 * 三参数消费者
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
