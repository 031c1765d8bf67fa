// Stand-in for the host platform's event before a file is checked against the template: its settings.
package kd.hrmp.hies.entry.common.plugin.impt;

public class BeforeTemplateValidateEventArgs extends ImportContextArgs {
}
