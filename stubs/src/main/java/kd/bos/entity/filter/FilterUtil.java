// Stand-in for the host platform's filters of a reference field: the data permission of the signed-in user on
// the field's entity by its org (the orgs of the user's hrcs_dataperm rows; no filter when the user has none).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public final class FilterUtil {

    private FilterUtil() {
    }

    public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String baseEntityId, IBasedataField field,
            String appId, String permissionItemId) {
        List<QFilter> filters = new ArrayList<>();
        AuthorizedOrgResult orgs = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", new Object[] {
                    RequestContext.get().getCurrUserId(), appId, baseEntityId, permissionItemId, "org"});
        if (orgs != null && !orgs.isHasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", orgs.getHasPermOrgs()));
        }
        return filters;
    }
}
