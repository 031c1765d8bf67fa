/*
 * Builds predicates over a list of batch regularization wrappers. One predicate requires a single
 * personnel management org for all people. The other checks each person's regularization and
 * labour relation status and records failures on that wrapper's own validation context.
 */
package kd.hr.hdm.business.reg.domain.service.validate;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.validator.BatchRegValidateWrapper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 批量发起转正的校验
 */
public interface IBatchRegApplyValidateService {

    static IBatchRegApplyValidateService getInstance() {
        return new IBatchRegApplyValidateService() {
        };
    }

    /**
     * 人员的人事管理组织须一致
     */
    default Predicate<List<BatchRegValidateWrapper>> validateMainOrg() {
        // Counts distinct org_id values; an empty list or all-equal values give true, and a
        // missing org_id counts as one value of its own.
        return wrappers -> wrappers.stream().map(wrapper -> wrapper.getData().getErmanfileMap().get("org_id"))
            .distinct().count() <= 1;
    }

    /**
     * 每名人员须为待转正的试用员工；不通过的记入其校验上下文，都通过时为真
     */
    default Predicate<List<BatchRegValidateWrapper>> batchRegValidate() {
        return wrappers -> {
            for (BatchRegValidateWrapper wrapper : wrappers) {
                Object regStatus = wrapper.getData().getEmployeeAttachInfo().get("regstatus");
                // Both checks run for every wrapper, so one person can collect two messages.
                if (!RegBusinessStatusEnum.WAIT_REG.getCode().equals(regStatus)) {
                    wrapper.getValidateContext().addValidateResult("regstatus", ResManager.loadKDString(
                        "只可为待转正员工发起转正申请", "IBatchRegApplyValidateService_0", "hr-hdm-business"));
                }
                Long employeeId = (Long) wrapper.getData().getErmanfileMap().get("employee_id");
                if (!LabRelConstants.PROBATION.equals(RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId))) {
                    wrapper.getValidateContext().addValidateResult("laborrelstatus", ResManager.loadKDString(
                        "只可为试用中员工发起转正申请", "IBatchRegApplyValidateService_1", "hr-hdm-business"));
                }
            }
            // True only if every context is empty afterwards, which also counts results the
            // context held before this ran.
            return wrappers.stream().allMatch(wrapper -> wrapper.getValidateContext().getValidateResult().isEmpty());
        };
    }
}
