/*
 * Fills an extra text column, "approver", on each page of list rows with the current workflow node
 * and up to three of its participants. getData loads the page through the base provider.
 * addMyTransferDynamicProperty then registers the column on the row type, collects each row's
 * primary key as a string, asks getCustomColumnData for one label per key, and writes the labels
 * back into the matching rows. getCustomColumnData asks the workflow service for the process
 * status of all keys in one call and builds labels such as "Node/A,B,C...". Lookup failures are
 * logged, and the column stays empty rather than the page failing.
 */
package kd.hr.hdm.formplugin.transfer.web.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;

/**
 * 流程代办当前处理人列表数据展示
 */
public class MyTransferListProvider extends ListDataProvider {
    private static final Log LOGGER = LogFactory.getLog(MyTransferListProvider.class);

    /**
     * Key used both to register the dynamic property and to set its value on each row.
     */
    public static final String APPROVER = "approver";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page returns before the property is added, so the approver column is not
        // registered on that collection.
        if(rows.isEmpty()) {
            return rows;
        }
        this.addMyTransferDynamicProperty(rows);
        return rows;
    }
    /**
     * Rows whose key is blank or has no label keep the property unset.
     */
    private void addMyTransferDynamicProperty(DynamicObjectCollection collection) {
        //添加动态属性
        DynamicSimpleProperty approver = new DynamicSimpleProperty(APPROVER, String.class, null);
        // The property is added to the collection's shared type, so every row in the page gains
        // it; this must happen before any dynObj.set(APPROVER, ...) call.
        collection.getDynamicObjectType().addProperty(approver);
        if(collection.isEmpty()) {
            return ;
        }
        //业务单据的pkId
        List<String> pkIds = new ArrayList<>();
        for(DynamicObject dynObj : collection) {
            if(null == dynObj) {
                continue;
            }
            String pkIdStr = String.valueOf(dynObj.getPkValue());
            if(null != pkIdStr && !pkIdStr.trim().isEmpty()) {
                pkIds.add(pkIdStr);
            }
        }
        if(pkIds.isEmpty()) {
            return ;
        }
        // The two timings split the workflow lookup cost from the cost of writing into the rows.
        long t1 = System.currentTimeMillis();
        Map<String, String> customColumnDataMap = new HashMap<>();
        // A failure in the lookup is logged at info level, and the rows are returned without
        // labels.
        try {
            customColumnDataMap = this.getCustomColumnData(pkIds);
        } catch (Exception e) {
            LOGGER.info(e.getMessage());
        }
        long t2 = System.currentTimeMillis();
        LOGGER.info("customColumn calculate costs: " + (t2 - t1) + " ms");
        if(null != customColumnDataMap && !customColumnDataMap.isEmpty()) { //查询单据对应的当前处理人放到 动态字段中
            // The second pass matches rows to labels by the same string form of the key that was
            // used to build pkIds.
            for(DynamicObject dynObj : collection) {
                if(null == dynObj) {
                    continue;
                }
                String pkIdStr = String.valueOf(dynObj.getPkValue());
                if(null != pkIdStr && !pkIdStr.trim().isEmpty()) {
                    String customColumnValue = customColumnDataMap.get(pkIdStr);
                    if(null != customColumnValue && !customColumnValue.isEmpty()) {
                        dynObj.set(APPROVER, customColumnValue);
                    }
                }
            }
            long t3 = System.currentTimeMillis();
            LOGGER.info("customColumn setData costs: " + (t3 - t2) + " ms");
        }
    }

    /**
     * Returns null for null or empty input; otherwise it returns one entry per business key that
     * has a node name and at least one named participant. For participants A, B, C, D at node N,
     * the loop appends ",A", ",B" and ",C", reaches count 3, appends "..." and stops, so the label
     * becomes "N/A,B,C...".
     */
    private Map<String, String> getCustomColumnData(List<String> pkIds) {
        if(null == pkIds || pkIds.isEmpty()) {
            return null;
        }
        Map<String, String> auditorsMap = new HashMap<>(pkIds.size());
        //1,获取当前业务单据的审批人信息
        String[] ids = new String[pkIds.size()];
        pkIds.toArray(ids);
        Map<String, List<BizProcessStatus>> allPro = new HashMap<>();
        try {
            // One batched call covers all keys; if it fails, the empty map remains and an empty
            // result is returned.
            allPro = WorkflowServiceHelper.getBizProcessStatus(ids);
        } catch (Exception e) {
            LOGGER.info(e.getMessage());
        }
        if(allPro.isEmpty()) {
            return auditorsMap;
        }
        //2 设置当前审批环节审批人信息
        Set<Map.Entry<String,List<BizProcessStatus>>> entrySet = allPro.entrySet();
        for(Map.Entry<String, List<BizProcessStatus>> entry : entrySet) {
            if(null == entry) {
                continue;
            }
            List<BizProcessStatus> node = entry.getValue();
            if(null != node && !node.isEmpty()) {
                // count only increases for entries with a non-blank participant name, so blank
                // entries do not use up the three slots.
                int count = 0;
                String nodeName = "";
                StringBuilder participantName = new StringBuilder();
                StringBuilder msg = new StringBuilder();
                try {
                    for(BizProcessStatus e : node) {
                        if(null == e) {
                            continue;
                        }
                        String auditor = e.getParticipantName();
                        if(auditor == null || auditor.trim().isEmpty()) {
                            continue;
                        }
                        participantName.append(",").append(auditor);
                        // nodeName ends up as the node name of the last participant counted.
                        nodeName = e.getCurrentNodeName();
                        if(++count == 3) { //最多显示三个审批人，第三个之后加“...”
                            participantName.append("...");
                            break;
                        }
                    }
                    // Keys with no node name get no entry, because continue skips the put below.
                    if(null == nodeName || nodeName.isEmpty()) {
                        continue;
                    }
                    msg.append(nodeName);
                    if(participantName.toString().isEmpty()) {
                        continue;
                    }
                    msg.append('/');
                    // replaceFirst drops only the leading comma that was added before the first
                    // name.
                    msg.append(participantName.toString().replaceFirst(",", ""));
                } catch (Exception e) {
                    LOGGER.info(e.getMessage());
                }
                auditorsMap.put(entry.getKey(), msg.toString());
            }
        }
        return auditorsMap;
    }
}
