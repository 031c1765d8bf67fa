// Stand-in for the host platform's extension point of the batch transfer bill's entry import.
package kd.sdk.hr.hdm.business.transfer;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;

public interface IBatchTransferImportExtendService {

    /** Before the imported rows are checked. */
    void extendTransferEntryImport(BeforeImportEntryEventArgs args);
}
