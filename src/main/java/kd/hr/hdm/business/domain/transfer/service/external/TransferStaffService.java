/*
 * Handles org headcount for transfers. occupyStaff turns each bill into an occupation map of bill
 * id, actual org, actual position and actual date, then sends the whole list to haos's
 * IHAOSStaffService in one call. hasVacancy asks the same service for an org's remaining
 * headcount, leaving out the given bill. getSelectProperties supplies the field list read by save
 * checks.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 调配人员信息服务
 */
public final class TransferStaffService {

    private static final TransferStaffService INSTANCE = new TransferStaffService();

    private TransferStaffService() {
    }

    public static TransferStaffService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存校验读取的调配单字段
     */
    public String getSelectProperties() {
        return "id,billno,billstatus,person,transferstatus,aposition,ajobgrade,ajoblevel,plandate,aorg,acompany";
    }

    /**
     * 占用调入组织编制（调动单、调入组织、岗位、实际调动日期）；isUpdate 时替换该单据已有的占用
     */
    public void occupyStaff(List<DynamicObject> bills, boolean isUpdate) {
        // Uses the actual fields arealityorg, arealityposition and realitydate, not the planned
        // aorg, aposition and plandate. The bills passed in must therefore have the actual fields
        // loaded.
        List<Map<String, Object>> occupations = bills.stream().map(bill -> {
            Map<String, Object> occupation = new HashMap<>(4);
            occupation.put("billid", bill.getLong("id"));
            occupation.put("org", bill.getLong("arealityorg.id"));
            occupation.put("position", bill.getLong("arealityposition.id"));
            occupation.put("date", bill.getDate("realitydate"));
            return occupation;
        }).collect(Collectors.toList());
        HRMServiceHelper.invokeHRService("haos", "IHAOSStaffService", "occupy", new Object[]{occupations, isUpdate});
    }

    /**
     * 组织是否还有编制（不计该单据自己的占用）；未设编制的组织不限
     */
    public boolean hasVacancy(long orgId, long billId) {
        Integer vacancy = (Integer) HRMServiceHelper.invokeHRService("haos", "IHAOSStaffService", "getVacancy",
                new Object[]{orgId, billId});
        // A null vacancy means no headcount is set for the org, so the check passes. Otherwise it
        // passes only above zero: 2 passes, 0 fails. The null test comes first because unboxing
        // null would throw NullPointerException.
        return vacancy == null || vacancy > 0;
    }
}
