// Stand-in for the host platform's message center: a sent message is kept in the store as a bos_message row;
// a recalled one is removed.
package kd.bos.servicehelper.workflow;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private MessageCenterServiceHelper() {
    }

    public static Long sendMessage(MessageInfo message) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_message"));
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("userids", message.getUserIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        row.set("bizdataid", message.getBizDataId());
        row.set("tag", message.getTag());
        return (Long) Store.get().save(row);
    }

    public static void recallMessage(Long messageId) {
        Store.get().delete("bos_message", messageId);
    }
}
