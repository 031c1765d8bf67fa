// Stand-in for the host platform's export plugin: events while a list's rows are written to a file.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }
}
