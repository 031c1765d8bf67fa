/*
 * Calls a business service described by an InvokeParam through HRMServiceHelper.invokeBizService,
 * passing the argument array through unchanged, using one shared instance obtained from
 * getInstance.
 */
package kd.hr.hdm.business.domain.transfer.service.invoke;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 外部服务调用：按调用参数调用业务服务，失败时记录日志并返回 null
 */
public final class InvokeHandler {

    private static final Log LOGGER = LogFactory.getLog(InvokeHandler.class);

    private static final InvokeHandler INSTANCE = new InvokeHandler();

    private InvokeHandler() {
    }

    public static InvokeHandler getInstance() {
        return INSTANCE;
    }

    public Object invokeService(InvokeParam param, Object[] args) {
        try {
            return HRMServiceHelper.invokeBizService(param.getCloudId(), param.getAppId(), param.getServiceName(),
                param.getMethodName(), args);
        } catch (RuntimeException e) {
            // Only the exception message is logged, not the stack trace. The cloud ID is left out
            // of the text.
            LOGGER.error("invoke " + param.getAppId() + "." + param.getServiceName() + "." + param.getMethodName()
                + " failed: " + e.getMessage());
            // A caller cannot tell a failed call from a service that itself returned null.
            return null;
        }
    }
}
