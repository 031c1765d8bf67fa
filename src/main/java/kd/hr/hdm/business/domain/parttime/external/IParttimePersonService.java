/*
 * Reads employee and personnel-file data for part-time bills from other services. The entry
 * relation comes from the hrpi employee service, file rows from hspm_ermanfile, and a single file
 * card from HRServiceUtil. All methods are defaults on a stateless anonymous instance.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 兼职人员外部服务
 */
public interface IParttimePersonService {

    static IParttimePersonService getInstance() {
        return new IParttimePersonService() {
        };
    }

    /**
     * 员工的入职关系（startdate 入职日期），无时为 null
     */
    @SuppressWarnings("unchecked")
    default Map<String, Object> getEmpentrel(long employeeId) {
        // The remote result is cast to a map without checking its type.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
            "getEmpentrel", new Object[] {employeeId});
    }

    /**
     * 兼职档案（人员档案）行
     */
    default DynamicObject[] listErManFileByPkIds(List<Long> ermanFileIds) {
        return new HRBaseServiceHelper("hspm_ermanfile").query("id,name,number,businessstatus,startdate,empposrel",
            new QFilter[] {new QFilter("id", "in", ermanFileIds)});
    }

    /**
     * 兼职档案的卡片（businessstatus 业务状态、startdate 开始日期等），无时为空
     */
    default Map<String, Object> getErManFile(Long ermanFileId) {
        return HRServiceUtil.getErManFileById(ermanFileId);
    }
}
