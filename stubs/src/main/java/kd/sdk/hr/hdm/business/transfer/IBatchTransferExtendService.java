// Stand-in for the host platform's extension point of the batch transfer bill's entry dialog.
package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;

public interface IBatchTransferExtendService {

    /** After the returned person is copied onto the entry row. */
    void extendTransferEntryCloseCallBack(Map<String, Object> returnData, IDataModel model);

    /** Before an entry row's parameters go to the entry dialog. */
    void extendHyperLinkClick(Map<String, Object> param, HyperLinkClickEvent event, IDataModel model);

    /** After the entry dialog is filled from its parameters. */
    void extendTransferEntryBeforeBindData(Map<String, Object> param, IDataModel model);
}
