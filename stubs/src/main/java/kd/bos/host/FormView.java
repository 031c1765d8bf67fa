// Host stand-in: one open page. It keeps its plugins, model, page cache, the state of its controls
// (visible, enable, text ...), shows messages and child pages, and runs operations through the plugins'
// operation events.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IBillView {

    private final FormShowParameter parameter;
    private final FormView parent;
    private final FormModel model;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> states = new LinkedHashMap<>();
    private BillOperationStatus billStatus;
    private Object returnData;
    private final List<kd.bos.form.plugin.AbstractFormPlugin> itemClickListeners = new ArrayList<>();

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.model = new FormModel(this, Metadata.type(parameter.getFormId()));
        if (Boolean.TRUE.equals(parameter.getCustomParams().remove(Pages.AUDIT))) {
            billStatus = BillOperationStatus.AUDIT;
            ((kd.bos.bill.BillShowParameter) parameter).setBillStatus(billStatus);
        }
    }

    void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public void addItemClickListener(kd.bos.form.plugin.AbstractFormPlugin plugin) {
        if (!itemClickListeners.contains(plugin)) {
            itemClickListeners.add(plugin);
        }
    }

    public List<kd.bos.form.plugin.AbstractFormPlugin> itemClickListeners() {
        return itemClickListeners;
    }

    public List<IFormPlugin> plugins() {
        return plugins;
    }

    public FormModel model() {
        return model;
    }

    Object returnData() {
        return returnData;
    }

    /** Records a state of a control (visible, enable, text ...), and journals a change. */
    public void state(String key, String name, Object value) {
        Map<String, Object> state = states.computeIfAbsent(key, k -> new LinkedHashMap<>());
        boolean known = state.containsKey(name);
        Object old = state.put(name, value);
        if (!known || !Objects.equals(old, value)) {
            Host.get().log(this, key + "." + name + " = " + Host.text(value));
        }
    }

    public Object state(String key, String name) {
        Map<String, Object> state = states.get(key);
        return state == null ? null : state.get(name);
    }

    public Map<String, Map<String, Object>> states() {
        return states;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    /** The control of that key as the page's metadata declares it (kind: label, button, ...), or null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            JSONObject declared = Metadata.json(parameter.getFormId()).getJSONObject("controls");
            String kind = declared == null ? null : declared.getString(key);
            if (kind == null) {
                kd.bos.form.events.OnGetControlArgs drawn = new kd.bos.form.events.OnGetControlArgs(key);
                plugins.forEach(plugin -> plugin.onGetControl(drawn));
                if (drawn.getControl() != null) {
                    controls.put(key, drawn.getControl());
                }
                return (T) drawn.getControl();
            }
            control = newControl(kind);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control newControl(String kind) {
        switch (kind) {
            case "label":
                return new Label();
            case "html":
                return new Html();
            case "button":
                return new Button();
            case "attachmentpanel":
                return new AttachmentPanel();
            case "basedata":
                return new BasedataEdit();
            case "mulbasedata":
                return new kd.bos.form.field.MulBasedataEdit();
            case "date":
                return new kd.bos.form.field.DateEdit();
            case "field":
                return new FieldEdit();
            case "text":
                return new kd.bos.form.field.TextEdit();
            case "combo":
                return new kd.bos.form.field.ComboEdit();
            case "decimal":
                return new kd.bos.form.field.DecimalEdit();
            case "billlist":
                return new kd.bos.list.BillList();
            case "approvalrecord":
                return new kd.bos.workflow.component.ApprovalRecord();
            case "vector":
                return new kd.bos.form.control.Vector();
            case "timeline":
                return new kd.bos.form.control.Timeline();
            case "tabpage":
                return new kd.bos.form.container.TabPage();
            case "image":
                return new kd.bos.form.control.Image();
            case "qrcode":
                return new kd.bos.form.control.QRCode();
            case "entrygrid":
                return new kd.bos.form.control.EntryGrid();
            case "container":
                return new Container();
            default:
                return new Control();
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key, "visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state(key, "enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            state(key + "[" + rowIndex + "]", "enable", enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        Host.get().log(this, "status = " + status);
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        billStatus = status;
        Host.get().log(this, "bill status = " + status);
    }

    @Override
    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    @Override
    public void showErrorNotification(String message) {
        Host.get().log(this, "error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Host.get().log(this, "success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        Host.get().log(this, "tip: " + message);
    }

    @Override
    public void showMessage(String message) {
        Host.get().log(this, "message: " + message);
    }

    /**
     * The detail and message type are ignored here, and only the message reaches the journal,
     * whereas the platform's message box also shows the detail.
     */
    @Override
    public void showMessage(String message, String detail, kd.bos.form.MessageTypes type) {
        showMessage(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Host.get().confirm(this, message, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        Host.get().confirm(this, message, null);
    }

    /** An operation's result: its errors, as messages. */
    @Override
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult result) {
        result.getAllErrorOrValidateInfo().forEach(info -> showErrorNotification(info.getMessage()));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
            ConfirmCallBackListener listener) {
        Host.get().confirm(this, message, listener);
    }

    /** The page's title: its caption. */
    @Override
    public void setFormTitle(kd.bos.dataentity.entity.LocaleString title) {
        parameter.setCaption(title.getLocaleValue());
        Host.get().log(this, "title = " + title.getLocaleValue());
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, kd.bos.form.ConfirmTypes type,
            ConfirmCallBackListener listener) {
        Host.get().confirm(this, title + ": " + message, listener);
    }

    @Override
    public void showForm(FormShowParameter childParameter) {
        Host.get().open(childParameter, this);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** beforeDoOperation on each plugin; unless one cancels, the operation, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new kd.bos.form.operate.EntityOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            Host.get().log(this, "operation " + operateKey + " cancelled");
            return cancelled;
        }
        OperationResult result = Operations.onPage(this, operateKey, option);
        Host.get().log(this, "operation " + operateKey + (result.isSuccess() ? " done" : result.getConfirm() != null
                ? " asks" : " failed: " + result.getAllErrorOrValidateInfo().get(0).getMessage()));
        if (result.getConfirm() != null) {
            // the operation answered with a confirm: on yes it runs again with the option variables it names
            showConfirm(result.getConfirm(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey,
                    new kd.bos.form.plugin.AbstractFormPlugin() {
                        @Override
                        public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) {
                            if (e.getResult() == kd.bos.form.MessageBoxResult.Yes) {
                                result.getConfirmVariables().forEach(option::setVariableValue);
                                invokeOperation(operateKey, option);
                            }
                        }
                    }));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** Registers controls built at run time, so that getControl finds them. */
    @Override
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            control.setView(this);
            controls.put(control.getKey(), control);
        }
    }

    /** Brings the page to the front: it becomes the runner's current page. */
    @Override
    public void activate() {
        Host.get().activate(this);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /** The client channel: its actions are shown in the journal. */
    @Override
    public <T> T getService(Class<T> type) {
        if (type == kd.bos.form.IPageCache.class) {
            return type.cast(getPageCache());
        }
        IClientViewProxy proxy = (action, param) -> Host.get().log(this, action + ": " + param);
        return type.cast(proxy);
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.get().findPage(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        Host.get().close(this);
    }

    /**
     * This does nothing in this stub, unlike the platform, where it sends the page's current model
     * values to the client; here the journal records each model change as it happens.
     */
    @Override
    public void updateView() {
    }

    /**
     * This is also empty, whereas the platform refreshes on the client the one control with that
     * key.
     */
    @Override
    public void updateView(String key) {
    }

    /** A control drawn anew from its metadata: the page keeps what it shows (text, colours ...) as its states. */
    @Override
    public void updateControlMetadata(String key, java.util.Map<String, Object> config) {
        config.forEach((name, value) -> state(key, name, value));
    }
}
