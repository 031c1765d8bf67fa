// Stand-in for the host platform's import plugin: events while rows from a file become bills.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
