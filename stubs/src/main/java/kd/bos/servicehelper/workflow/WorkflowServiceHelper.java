// Stand-in for the host platform's workflow service: a bill's current node and who handles it, from the
// wf_bizprocess rows (billid, nodename, participant) of the store; a row's id is its process instance, which
// abandoning removes.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.workflow.api.BizProcessStatus;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] billIds) {
        Map<String, List<BizProcessStatus>> statuses = new HashMap<>();
        List<String> ids = Arrays.asList(billIds);
        for (DynamicObject row : Store.get().loadAll("wf_bizprocess")) {
            if (ids.contains(row.getString("billid"))) {
                statuses.computeIfAbsent(row.getString("billid"), id -> new ArrayList<>())
                        .add(new BizProcessStatus(row.getString("nodename"), row.getString("participant.name")));
            }
        }
        return statuses;
    }

    /** The process instance of a bill: the id of its first wf_bizprocess row, or null. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        return Store.get().loadAll("wf_bizprocess").stream().filter(row -> businessKey.equals(row.getString("billid")))
                .map(row -> row.getLong("id")).findFirst().orElse(null);
    }

    /** Abandons the process instance: its rows are gone. */
    public static void abandon(Long processInstanceId) {
        Store.get().delete("wf_bizprocess", processInstanceId);
    }
}
