// Stand-in for the host platform's extension point of the transfer bill save check.
package kd.sdk.hr.hdm.business.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface ITransferSaveService {

    /** False blocks the save. */
    Boolean affactionSaveValidate(DynamicObject transferBill, IDataModel model, IFormView view);
}
