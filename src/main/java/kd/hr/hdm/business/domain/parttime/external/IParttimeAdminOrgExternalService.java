/*
 * Wraps the hrcs data permission call that returns the dimension values a user may see for an
 * entity, converted to a list of long ids.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * 兼职的行政组织外部服务
 */
public interface IParttimeAdminOrgExternalService {

    static IParttimeAdminOrgExternalService getInstance() {
        return new IParttimeAdminOrgExternalService() {
        };
    }

    /**
     * 用户在实体维度上有权的值（用户、应用、实体、权限项、维度）；有全部权限时为空
     */
    default List<Long> invokeGetEntityDimValue(Object[] params) {
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getEntityDimValue", params);
        List<Long> ids = new ArrayList<>();
        // A null result and a result with isAll set both give an empty list.
        if (result != null && !result.isAll()) {
            result.getDimValueIds().forEach(id -> ids.add(HRJSONUtils.getLongValOfCustomParam(id)));
        }
        return ids;
    }
}
