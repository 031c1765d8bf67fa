// Stand-in for the host platform's attachment service: attachments are bos_attachment rows of a form,
// a bill id and a panel; uploads not yet saved with their bill are temporary rows.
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
        return getAttachments(formId, pkId, panelKey, false);
    }

    /** The attachments of a bill's panel, with the temporary ones when asked. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey,
            boolean includeTemporary) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : Store.get().loadAll("bos_attachment")) {
            if (row.getString("formid").equals(formId) && String.valueOf(pkId).equals(row.getString("pkid"))
                    && row.getString("panel").equals(panelKey) && (includeTemporary || !row.getBoolean("temporary"))) {
                Map<String, Object> attachment = new HashMap<>();
                attachment.put("uid", row.getPkValue());
                attachment.put("name", row.getString("name"));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /** Keeps uploaded files (panel -> files with uid and name) as temporary attachments of the bill. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) {
        attachments.forEach((panel, files) -> {
            for (Map<String, Object> file : (List<Map<String, Object>>) files) {
                DynamicObject row = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType("bos_attachment"));
                row.set("formid", formId);
                row.set("pkid", String.valueOf(pkId));
                row.set("panel", panel);
                row.set("name", file.get("name"));
                row.set("uid", String.valueOf(file.get("uid")));
                row.set("temporary", Boolean.TRUE);
                Store.get().save(row);
            }
        });
    }

    /** Removes the attachment of that uid from the bill. */
    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject row : Store.get().loadAll("bos_attachment")) {
            if (row.getString("formid").equals(formId) && String.valueOf(pkId).equals(row.getString("pkid"))
                    && String.valueOf(uid).equals(row.getString("uid"))) {
                Store.get().delete("bos_attachment", row.getLong("id"));
            }
        }
    }
}
