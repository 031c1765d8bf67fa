package kd.hr.hdm.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 员工的转正进程
 */
public final class RegProcessServiceHelper {

    private RegProcessServiceHelper() {
    }

    /**
     * 员工最新一张转正单的转正状态；没有转正单时为待转正
     */
    public static String getRegStatusByEmployee(Long employeeId) {
        DynamicObject[] bills = HDMRegBaseBillRepository.getInstance().query("regstatus,createtime",
            new QFilter[] {new QFilter("bemployee", "=", employeeId)}, "createtime desc");
        return bills.length == 0 || bills[0].getString("regstatus").isEmpty() ? RegBusinessStatusEnum.WAIT_REG.getCode()
            : bills[0].getString("regstatus");
    }
}
