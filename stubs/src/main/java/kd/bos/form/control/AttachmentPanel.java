// Stand-in for the host platform's attachment panel: the attachments bound to it and its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<kd.bos.form.control.events.UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(kd.bos.form.control.events.UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<kd.bos.form.control.events.UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The client cache of a panel's attachments. */
    public static class AttachmentModel {

        /** The cache with the panel's attachments in it. */
        public String getCacheJsonString(String panelKey, List<Map<String, Object>> attachments, String cacheJson) {
            com.alibaba.fastjson.JSONObject cache = cacheJson == null ? new com.alibaba.fastjson.JSONObject()
                    : com.alibaba.fastjson.JSON.parseObject(cacheJson);
            cache.put(panelKey, attachments);
            return cache.toJSONString();
        }
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        Object data = state("attachments");
        return data == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) data);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        state("attachments", new ArrayList<>(attachments));
    }
}
