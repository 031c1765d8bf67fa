/*
 * Save hook for a transfer bill. It passes only when the model's affaction field has a value.
 * Otherwise it shows an error notification on the view and returns FALSE.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.sdk.hr.hdm.business.transfer.ITransferSaveService;

/**
 * 调配单保存扩展的默认实现：变动操作必填
 */
public class TansferSaveExtendServiceImpl implements ITransferSaveService {

    @Override
    public Boolean affactionSaveValidate(DynamicObject transferBill, IDataModel model, IFormView view) {
        // The check reads affaction from the page model, not from transferBill, so values not yet
        // in the model are not seen.
        if (model.getValue("affaction") != null) {
            return Boolean.TRUE;
        }
        view.showErrorNotification(ResManager.loadKDString("请填写“变动操作”。", "TansferSaveExtendServiceImpl_0",
                "hr-hdm-business"));
        return Boolean.FALSE;
    }
}
