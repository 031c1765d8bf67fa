// Stand-in for the host platform's event before a list queries its rows for an export.
package kd.bos.form.events;

public class BeforeQueryOfExportEvent {
}
