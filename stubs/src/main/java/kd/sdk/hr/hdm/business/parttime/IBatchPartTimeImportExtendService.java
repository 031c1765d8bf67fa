// Stand-in for the host platform's extension point of the batch part-time bill's entry import.
package kd.sdk.hr.hdm.business.parttime;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;

public interface IBatchPartTimeImportExtendService {

    /** Before the imported rows are checked. */
    void extendPartTimeEntryImport(BeforeImportEntryEventArgs args);
}
