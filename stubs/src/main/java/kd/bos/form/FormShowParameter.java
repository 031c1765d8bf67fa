// Stand-in for the host platform's show parameter: which page to open, its status, custom parameters and close callback.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String permissionItemId;

    private String formId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String caption;
    private String appId;
    private final java.util.List<String> custPlugins = new java.util.ArrayList<>();
    private String pageId;
    private String parentPageId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** A plugin class that the page gets at run time, after the plugins of its metadata. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public java.util.List<String> getCustPlugins() {
        return custPlugins;
    }

    /** The page opens without its permission check (the stand-in checks none). */
    public void setHasRight(boolean hasRight) {
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    /** The permission item the page is opened under. */
    public String getPermissionItemId() {
        return permissionItemId;
    }

    /** Whether the user's permission on the page was taken away while it was open: the stand-in takes none (0). */
    public int getCancelRight() {
        return 0;
    }

    /** Whether the user's data permission changed while the page was open: the stand-in changes none. */
    public boolean isCancelDataRight() {
        return false;
    }

    /** The page's configuration: its caption. */
    public FormConfig getFormConfig() {
        return new FormConfig(new kd.bos.dataentity.entity.LocaleString(caption));
    }
}
