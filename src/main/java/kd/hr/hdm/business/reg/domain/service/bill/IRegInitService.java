/*
 * Prepares a new employee self-service regularization bill. getErmanFileBySysId finds the current
 * user's primary employment file, and initDynamicObjectByErmanFile copies that file and its
 * probation data into the bill and sets the starting statuses. The second method needs a non-null
 * file, so the first one's null result must be checked between the calls.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 员工自助转正单的初始化
 */
public interface IRegInitService {

    /**
     * Returns a new stateless anonymous implementation each call.
     */
    static IRegInitService getInstance() {
        return new IRegInitService() {
        };
    }

    /**
     * 当前用户（其人员）的主任职档案；无时为 null
     */
    default DynamicObject getErmanFileBySysId() {
        // Only the first person id for the user is used; a null or empty list gives null.
        List<Long> personIds = HRServiceUtil.getPersonIdsByUserId(RequestContext.get().getCurrUserId());
        return personIds == null || personIds.isEmpty() ? null : HRServiceUtil.getPrimaryErmanFile(personIds.get(0));
    }

    /**
     * 由档案填新单据：档案、人员、员工、人事管理组织、试用信息，员工自助申请、暂存、转正中，当前用户创建
     */
    default void initDynamicObjectByErmanFile(DynamicObject regBill, DynamicObject ermanFile) {
        regBill.set("ermanfile", ermanFile);
        regBill.set("b_ermanfile", ermanFile);
        regBill.set("person", ermanFile.getDynamicObject("person"));
        regBill.set("bemployee", ermanFile.getDynamicObject("employee"));
        regBill.set("org", ermanFile.getDynamicObject("org"));
        // Probation data arrives under the person service's keys and is renamed here: startdate
        // becomes entrydate and preregulardate becomes preactualdate; a key the map lacks sets
        // that field to null.
        Map<String, Object> regInfo = IPersonAboutService.getInstance().buildRegInfo(ermanFile);
        regBill.set("entrydate", regInfo.get("startdate"));
        regBill.set("probation", regInfo.get("probation"));
        regBill.set("probationunit", regInfo.get("probationunit"));
        regBill.set("preactualdate", regInfo.get("preregulardate"));
        regBill.set("affaction_id", AffactionConstants.REG_AFFACTION);
        regBill.set("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        regBill.set("auditstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        regBill.set("regbilltype", RegBillTypeEnum.EMP.getStatus());
        regBill.set("regstatus", RegBusinessStatusEnum.REG_IN_PROCESS.getCode());
        regBill.set("creator", RequestContext.get().getCurrUserId());
    }
}
