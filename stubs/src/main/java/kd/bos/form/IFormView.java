// Stand-in for the host platform's page view: controls and their state, messages, child pages and operations.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void setStatus(OperationStatus status);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options);

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void setFormTitle(kd.bos.dataentity.entity.LocaleString title);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    IFormView getParentView();

    void activate();

    void createControlIndex(java.util.List<kd.bos.form.control.Control> controls);

    <T> T getService(Class<T> type);

    IFormView getView(String pageId);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void close();

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, java.util.Map<String, Object> config);
}
