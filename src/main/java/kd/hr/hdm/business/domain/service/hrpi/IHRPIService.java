package kd.hr.hdm.business.domain.service.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息服务
 */
public interface IHRPIService {

    static IHRPIService getInstance() {
        return new IHRPIService() {
        };
    }

    /**
     * 实体中符合条件的行
     */
    default DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        return new HRBaseServiceHelper(entity).query(fields, new QFilter[] {filter});
    }
}
