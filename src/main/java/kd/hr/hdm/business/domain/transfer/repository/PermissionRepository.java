/*
 * Answers permission questions for the current request user through remote hrcs services. It
 * checks whether the user holds an operation permission on an entity, and which bills of an entity
 * fall within the user's authorized admin orgs. checkDataRule fetches the authorized orgs once,
 * queries the bills matching the filters, and marks each bill id true or false by checking its org
 * fields against that set.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 权限：当前用户的操作权限，及单据是否在其数据范围（调出、调入组织；批量调动单为其组织）内
 */
public final class PermissionRepository {

    private static final PermissionRepository INSTANCE = new PermissionRepository();

    private PermissionRepository() {
    }

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }

    public boolean checkOperatePermission(String entityNumber, String permItemId) {
        // The remote result is unboxed directly, so a null reply throws rather than reading as
        // false.
        return (Boolean) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSPermissionService", "hasPermission",
            new Object[] {RequestContext.get().getCurrUserId(), entityNumber, permItemId});
    }

    /**
     * 单据ID -> 调出或调入组织（批量调动单：其组织）在当前用户有权的组织内（有全部组织权限时均为 true）
     */
    public Map<Object, Boolean> checkDataRule(String appId, String entityNumber, String permItemId, QFilter[] filters) {
        AuthorizedOrgResult orgs = (AuthorizedOrgResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
            "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
            new Object[] {RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId, "adminorg"});
        Map<Object, Boolean> result = new HashMap<>();
        // Batch bills are checked on one field, org. Other entities are checked on borg and aorg,
        // and either one is enough.
        String[] orgFields = "hdm_transferbatch".equals(entityNumber) ? new String[] {"org"}
            : new String[] {"borg", "aorg"};
        for (DynamicObject bill : new HRBaseServiceHelper(entityNumber).query("id," + String.join(",", orgFields),
            filters)) {
            // Full org permission sets true up front, and the short-circuit then skips the
            // per-field checks.
            boolean inRange = orgs.isHasAllOrgPerm();
            for (String orgField : orgFields) {
                // containsProperty means a field the bill lacks never grants access. Example: borg
                // id 10 not authorized and aorg id 20 authorized gives true.
                inRange = inRange || bill.containsProperty(orgField)
                    && orgs.getHasPermOrgs().contains(bill.getLong(orgField + ".id"));
            }
            // Bills the filters exclude are absent from the map rather than mapped to false.
            result.put(bill.getPkValue(), inRange);
        }
        return result;
    }
}
