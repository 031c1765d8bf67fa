// Stand-in for the host platform's event after the import is set up: its settings.
package kd.hrmp.hies.entry.common.plugin.impt;

public class AfterInitContextArgs extends ImportContextArgs {
}
