/*
 * Reads personnel-change actions (hpfs_chgaction) and the labor-relation statuses they set, and
 * checks whether an employee has quit. The action-ID lookups narrow one bill entity's actions to
 * either the new or the old ones. That choice comes from the business key's configuration, or is
 * fixed to new. The status lookups read each action's laborrelstatus rows and return the
 * referenced status objects.
 */
package kd.hr.hdm.business.personnelchange.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;

/**
 * 人员变动服务
 */
public final class PersonnelChangeServiceHelper {

    private PersonnelChangeServiceHelper() {
    }

    /**
     * 员工是否已离职：其用工关系状态属于离职类
     */
    public static boolean isQuit(Long employeeId) {
        // The classification ID is null when the employee has no entry relation or no status, and
        // equals then yields false, so such an employee counts as not quit.
        return LabRelConstants.QUIT.equals(RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId));
    }

    /**
     * 单据可用的变动操作：适用该单据，且新旧变动操作与业务的配置一致
     */
    public static List<Long> getAffactionMapByBusinessKey(String businessKey, String billEntity) {
        return chgActionIds(billEntity, HPFSTemplatePropertyHandler.isNewChgAction(businessKey));
    }

    /**
     * 单据可用的（新的）变动操作
     */
    public static List<Long> getActionResByBillSource(String billEntity) {
        return chgActionIds(billEntity, true);
    }

    /**
     * 单据可用的新（或旧）变动操作的ID
     */
    public static List<Long> chgActionIds(String billEntity, boolean newChgAction) {
        // This runs one query per call, and an entity with no actions gives an empty list.
        // Example: with actions A (new) and B (old) on the bill entity, newChgAction true gives
        // [A] and false gives [B].
        return Arrays.stream(new HRBaseServiceHelper("hpfs_chgaction").query("id,isnewchgaction", new QFilter[] {
            new QFilter("billentity", "=", billEntity)})).filter(action -> action.getBoolean("isnewchgaction") == newChgAction)
            .map(action -> action.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 变动操作设置的用工关系状态
     */
    public static List<DynamicObject> getLaborrelstatusDyByAffaction(DynamicObject affaction) {
        // The action is reloaded in full by primary key, so the passed object only needs its PK.
        // An unknown PK gives an empty list.
        DynamicObject action = new HRBaseServiceHelper("hpfs_chgaction").queryOne(affaction.getPkValue());
        // Each laborrelstatus row holds the chosen status object in fbasedataid. Only those
        // objects are returned, in row order.
        return action == null ? new ArrayList<>(0) : action.getDynamicObjectCollection("laborrelstatus").stream()
            .map(row -> row.getDynamicObject("fbasedataid")).collect(Collectors.toList());
    }

    /**
     * 变动操作设置的用工关系状态的ID
     */
    public static List<Long> getLaborrelstatusByAffaction(DynamicObject affaction) {
        return getLaborrelstatusDyByAffaction(affaction).stream().map(status -> status.getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * 各变动操作设置的用工关系状态：变动操作ID -> 用工关系状态
     */
    public static Map<Long, List<DynamicObject>> getLaborrelstatusByAffactions(List<Long> affactionIds) {
        // IDs that match no action are simply absent from the map. Each found action is reloaded
        // again inside getLaborrelstatusDyByAffaction, so there is one extra query per action on
        // top of the batch query.
        Map<Long, List<DynamicObject>> statuses = new HashMap<>(affactionIds.size());
        for (DynamicObject action : new HRBaseServiceHelper("hpfs_chgaction").query("id,laborrelstatus",
            new QFilter[] {new QFilter("id", "in", affactionIds)})) {
            statuses.put(action.getLong("id"), getLaborrelstatusDyByAffaction(action));
        }
        return statuses;
    }
}
