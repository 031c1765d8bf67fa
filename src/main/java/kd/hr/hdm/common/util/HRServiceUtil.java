/*
 * Wraps remote calls to other HR applications' services, passing arguments as an Object array and
 * casting the untyped results to the shapes callers expect. Each method makes a single invocation
 * and keeps nothing between calls.
 */
package kd.hr.hdm.common.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员服务
 */
public final class HRServiceUtil {

    private HRServiceUtil() {
    }

    /**
     * 人员的主任职档案，无时为 null
     */
    public static DynamicObject getPrimaryErmanFile(long personId) {
        // Application, service and method names and the argument array must match the remote
        // signature; the result is cast without a check.
        return (DynamicObject) HRMServiceHelper.invokeHRMPService("hspm", "IHSPMService", "getPrimaryErmanFile",
            new Object[] {personId});
    }

    /**
     * 用户对应的人员
     */
    @SuppressWarnings("unchecked")
    public static List<Long> getPersonIdsByUserId(long userId) {
        return (List<Long>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonIdsByUserId",
            new Object[] {userId});
    }

    /**
     * 人员档案卡片（同人员档案服务的卡片字段），无时为空
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getErManFileById(Long ermanFileId) {
        // The single id is sent as a one-element list, and only the first returned card is used.
        List<Map<String, Object>> cards = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hspm",
            "IHSPMService", "getCardFields", new Object[] {Collections.singletonList(ermanFileId)});
        // An empty result gives an immutable empty map, so callers must not add to it.
        return cards.isEmpty() ? Collections.emptyMap() : cards.get(0);
    }

    /**
     * 行政组织信息：组织ID（文本）-> belongcompany 所属公司ID
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> adminOrgIds) {
        // The cast is unchecked: a map with other key or value types fails only when callers read
        // its entries.
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRService("haos", "IHAOSAdminOrgService",
            "adminOrgInfoQuery", new Object[] {adminOrgIds});
    }

    /**
     * 行政组织所属的人事管理组织：每个有的组织一条 hrBuId
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Long>> getHrBuByBusinessType(List<Long> adminOrgIds) {
        return (List<Map<String, Long>>) HRMServiceHelper.invokeHRService("haos", "IHAOSAdminOrgService",
            "getHrBuByBusinessType", new Object[] {adminOrgIds});
    }
}
