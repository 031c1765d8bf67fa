/*
 * Fills in imported entry rows of a batch regularization bill from each row's personnel file. The
 * default method does all the work on the stateless anonymous instance returned by getInstance,
 * calling the person service once for each row it fills.
 */
package kd.hr.hdm.business.application.reg.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;

/**
 * 批量转正应用服务
 */
public interface IBatchRegService {

    static IBatchRegService getInstance() {
        return new IBatchRegService() {
        };
    }

    /**
     * 引入的分录行按人员档案补全：姓名、人事管理组织、所属行政组织、员工组、用工关系类型、管理范围、分录组织
     */
    default void fillDynamicObjectCollection4Import(DynamicObjectCollection entryEntity) {
        for (DynamicObject row : entryEntity) {
            DynamicObject ermanFile = row.getDynamicObject("ermanfile");
            // Rows with no file are skipped. Rows whose bhrbu is already set are also skipped, so
            // values entered earlier are kept and not overwritten.
            if (ermanFile == null || row.getDynamicObject("bhrbu") != null) {
                continue;
            }
            // Builds the person change map for this one file; its keys are read below.
            Map<String, Object> person = IPersonAboutService.getInstance().buildPersonChangeParams(ermanFile);
            row.set("ename", person.get("name"));
            // The same org_id fills both bhrbu and entryorg.
            row.set("bhrbu", person.get("org_id"));
            row.set("entryorg", person.get("org_id"));
            row.set("baffiliateadminorg", person.get("affiliateadminorg_id"));
            row.set("bempgroup", person.get("empgroup_id"));
            row.set("laborreltype", person.get("laborreltype_id"));
            row.set("cmpemp", person.get("managingscope_id"));
        }
    }
}
