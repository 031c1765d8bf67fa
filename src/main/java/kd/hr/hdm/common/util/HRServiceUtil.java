package kd.hr.hdm.common.util;

import java.util.List;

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
}
