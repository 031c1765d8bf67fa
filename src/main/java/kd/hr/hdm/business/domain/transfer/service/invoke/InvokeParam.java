/*
 * Immutable holder of the four names that InvokeHandler passes to the business service call:
 * cloud, application, service and method. Values are stored as given, with no null or format
 * checks.
 */
package kd.hr.hdm.business.domain.transfer.service.invoke;

/**
 * 外部服务调用参数：云、应用、服务、方法
 */
public class InvokeParam {

    private final String cloudId;

    private final String appId;

    private final String serviceName;

    private final String methodName;

    public InvokeParam(String cloudId, String appId, String serviceName, String methodName) {
        this.cloudId = cloudId;
        this.appId = appId;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }
}
