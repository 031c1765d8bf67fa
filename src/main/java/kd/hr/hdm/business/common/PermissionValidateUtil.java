/*
 * Checks the current user's operate permission by passing the entity number and the permission
 * item to PermissionRepository.
 */
package kd.hr.hdm.business.common;

import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;

/**
 * 权限校验
 */
public final class PermissionValidateUtil {

    private PermissionValidateUtil() {
    }

    /**
     * 当前用户在应用下对单据是否有该权限项
     */
    public static boolean checkPermission(String appId, String entityNumber, String permItemId) {
        return PermissionRepository.getInstance().checkOperatePermission(entityNumber, permItemId);
    }
}
