// Stand-in for the host platform's permission service: a user's permission on an entity's permission item (the
// user's hrcs_operperm rows; all when the user has none).
package kd.bos.servicehelper.permission;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return (Boolean) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSPermissionService", "hasPermission",
                new Object[] {userId, entityNumber, permItemId});
    }
}
