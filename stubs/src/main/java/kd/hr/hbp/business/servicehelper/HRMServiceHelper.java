// Stand-in for the host platform's calls into other apps' services: dispatched by name to the stand-in
// services of kd.bos.host.Services.
package kd.hr.hbp.business.servicehelper;

import kd.bos.host.Services;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }
}
