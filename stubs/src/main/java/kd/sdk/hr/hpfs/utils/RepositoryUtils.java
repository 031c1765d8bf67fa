// Stand-in for the host platform's query helper.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class RepositoryUtils {

    private RepositoryUtils() {
    }

    public static DynamicObject queryDynamicObject(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(fields, filters);
    }
}
