// Stand-in for the host platform's attachment service: attachments are bos_attachment rows of a form,
// a bill id and a panel.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Store.get().loadAll("bos_attachment")) {
            if (row.getString("formid").equals(formId) && String.valueOf(pkId).equals(row.getString("pkid"))
                    && row.getString("panel").equals(panelKey)) {
                Map<String, Object> attachment = new HashMap<>();
                attachment.put("uid", row.getPkValue());
                attachment.put("name", row.getString("name"));
                attachments.add(attachment);
            }
        }
        return attachments;
    }
}
