/*
 * Checks run before an employee starts a transfer for themselves. primaryErmanFileValidate maps
 * the current request user to persons and returns the primary employment file of the single
 * person. The predicate from inProcessByHrValidate rejects an employee who already has a matching
 * bill not started by the MY originator. Both signal failure by throwing KDBizException with a
 * localized message, so the predicate never returns false.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 我要调动的发起校验
 */
public interface IMyTransferNewValidatorService {

    static IMyTransferNewValidatorService getInstance() {
        return new IMyTransferNewValidatorService() {
        };
    }

    /**
     * 当前用户有且只有一个人员，且其有主任职档案；返回该档案，否则抛出提示
     */
    default DynamicObject primaryErmanFileValidate() {
        List<Long> personIds = HRServiceUtil.getPersonIdsByUserId(RequestContext.get().getCurrUserId());
        // Zero persons and more than one person are rejected alike, so a user linked to two
        // persons cannot start a transfer here.
        if (personIds.size() != 1) {
            throw new KDBizException(ResManager.loadKDString("当前用户须对应唯一的人员，请联系管理员。",
                "IMyTransferNewValidatorService_0", "hr-hdm-business"));
        }
        // The single person must have a primary file; a null result throws below.
        DynamicObject ermanFile = HRServiceUtil.getPrimaryErmanFile(personIds.get(0));
        if (ermanFile == null) {
            throw new KDBizException(ResManager.loadKDString("您没有主任职档案，不能发起调动。",
                "IMyTransferNewValidatorService_1", "hr-hdm-business"));
        }
        return ermanFile;
    }

    /**
     * 员工另有HR发起、仍在进行中的调配单时抛出提示
     */
    default Predicate<Long> inProcessByHrValidate() {
        return employeeId -> {
            // Bills from the MY originator are excluded, so the employee's own self-service
            // transfers are not counted by this check. Transfer statuses 2 and 3 and bill status F
            // are excluded too.
            QFilter filter = new QFilter("bemployee", "=", employeeId)
                .and("originator", "!=", TransferOriginatorEnum.MY.getOriginator())
                .and("transferstatus", "not in", Arrays.asList("2", "3"))
                .and("billstatus", "!=", "F");
            DynamicObject[] bills = TransferBillRepository.getInstance().query("billno", new QFilter[] {filter});
            // Only the first matching bill number appears in the message.
            if (bills.length > 0) {
                throw new KDBizException(ResManager.loadKDString("您已在HR发起的调动%s中，不能再发起调动。",
                    "IMyTransferNewValidatorService_2", "hr-hdm-business", bills[0].getString("billno")));
            }
            // Reached only when no bill matched.
            return true;
        };
    }
}
