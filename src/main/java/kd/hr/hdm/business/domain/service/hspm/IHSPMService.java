package kd.hr.hdm.business.domain.service.hspm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案服务
 */
public interface IHSPMService {

    static IHSPMService getInstance() {
        return new IHSPMService() {
        };
    }

    /**
     * 工号的主任职档案
     */
    default DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumbers) {
        return new HRBaseServiceHelper("hspm_ermanfile").query("id,number,name", new QFilter[] {
            new QFilter("number", "in", empNumbers), new QFilter("isprimary", "=", Boolean.TRUE)});
    }
}
