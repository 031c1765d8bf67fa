package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.impl.bill.RegProbationServiceImpl;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 试用期（缓聘）服务
 */
public interface IRegProbationService {

    static IRegProbationService getInstance() {
        return RegProbationServiceImpl.INSTANCE;
    }

    /**
     * 按更新来源设置缓聘征询结论（只改内存中的单据）
     */
    void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source);

    /**
     * 按更新来源设置缓聘备注；来源为空时不改（只改内存中的单据）
     */
    void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source);
}
