package kd.hr.hdm.business.reg;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 转正个人单据帮助类
 */
public final class RegPeronalBillHelper {

    private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();

    private RegPeronalBillHelper() {
    }

    public static RegPeronalBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询人员对应的系统用户
     *
     * @param personIds 人员ID
     * @return 人员ID -> 用户ID，无用户的人员不在其中
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Long> queryUserIdMap(List<Long> personIds) {
        return (Map<Long, Long>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getUserIdByPersonIds", new Object[]{personIds});
    }
}
