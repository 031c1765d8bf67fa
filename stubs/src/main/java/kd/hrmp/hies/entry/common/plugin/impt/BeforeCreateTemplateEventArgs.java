// Stand-in for the host platform's event before the template is created: its settings.
package kd.hrmp.hies.entry.common.plugin.impt;

public class BeforeCreateTemplateEventArgs extends ImportContextArgs {
}
