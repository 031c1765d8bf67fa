package kd.hr.hdm.business.reg.domain.service.impl.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 试用期（缓聘）服务实现
 */
public class RegProbationServiceImpl implements IRegProbationService {

    public static final RegProbationServiceImpl INSTANCE = new RegProbationServiceImpl();

    @Override
    public void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source) {
        if (source == null) {
            return;
        }
        for (DynamicObject regBill : regBills) {
            regBill.set("postponeaskresult", source.getResult().getCode());
        }
    }

    @Override
    public void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source) {
        if (source == null) {
            return;
        }
        String remark = ResManager.loadKDString(source.getRemark(), "RegProbationServiceImpl_" + source.name(),
                "hr-hdm-business");
        for (DynamicObject regBill : regBills) {
            regBill.set("probationremark", remark);
        }
    }
}
