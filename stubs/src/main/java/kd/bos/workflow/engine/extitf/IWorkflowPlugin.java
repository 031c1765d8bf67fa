// Stand-in for the host platform's workflow plugin: notified at a node, or asked for the node's users.
package kd.bos.workflow.engine.extitf;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    default void notify(AgentExecution execution) {
    }

    default List<Long> calcUserIds(AgentExecution execution) {
        return new ArrayList<>();
    }
}
