// Stand-in for the host platform's attachment panel: the attachments bound to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        Object data = state("attachments");
        return data == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) data);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        state("attachments", new ArrayList<>(attachments));
    }
}
