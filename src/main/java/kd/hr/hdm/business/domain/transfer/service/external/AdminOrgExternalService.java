/*
 * Wraps three position queries of the hbpm app, made through HRMServiceHelper.invokeHRService, and
 * returns each raw result cast to a map. It keeps no state between calls.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 组织、岗位外部服务
 */
public final class AdminOrgExternalService {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final AdminOrgExternalService INSTANCE = new AdminOrgExternalService();

    private AdminOrgExternalService() {
    }

    public static AdminOrgExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 标准岗位：data 为标准岗位列表（id、job.id）
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> invokeQueryStandardPosition(List<Long> stdPositionIds) {
        // If the result is not a Map, the cast fails here with ClassCastException. Because the
        // cast is unchecked, wrong types inside the map only fail where they are read.
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMStandardPositionService",
            "queryStandardPosition", new Object[]{stdPositionIds});
    }

    /**
     * 岗位历史：data.hisdata 为岗位在该日期的版本列表（id、job）
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> invokeQueryPositionHis(List<Long> positionIds, Date date) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMPositionService",
            "queryPositionHis", new Object[]{positionIds, date});
    }

    /**
     * 组织下的标准岗位：code 200 时 data 为每个组织的 standardPositions
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryStandardPositionByOrg(List<Long> orgIds) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMStandardPositionService",
            "queryStandardPositionByOrg", new Object[]{orgIds});
    }
}
