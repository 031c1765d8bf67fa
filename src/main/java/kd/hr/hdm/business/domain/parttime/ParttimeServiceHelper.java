package kd.hr.hdm.business.domain.parttime;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 兼职、调配单据公共服务
 */
public final class ParttimeServiceHelper {

    private static final List<String> TERMINABLE_STATUS = Arrays.asList("G", "B", "D", "C");

    private ParttimeServiceHelper() {
    }

    /**
     * 任（免）职文号关联到任免关系时的确认提示（文号、名称取自任免关系）
     */
    public static String getAppDispatchNumChangeTip(DynamicObject appointRemoveRel, DynamicObject bill) {
        return ResManager.loadKDString("任（免）职文号%1$s已有任免关系“%2$s”，是否关联该任免关系并关闭其任免状态？",
            "ParttimeServiceHelper_0", "hr-hdm-business", appointRemoveRel.getString("dispatchnum"),
            appointRemoveRel.getString("name"));
    }

    /**
     * 不可终止的单据：须为待重新提交、已提交、审批中或审批通过，且兼职流程状态为兼职流程中（0）
     */
    public static Set<Long> validateTerminateFlow(Object[] billIds) {
        Set<Long> failIds = new HashSet<>();
        for (Object billId : billIds) {
            DynamicObject bill = ParttimeApplyRepository.getInstance().queryOne("billstatus,parttimestatus", billId);
            if (bill == null || !TERMINABLE_STATUS.contains(bill.getString("billstatus"))
                    || !"0".equals(bill.getString("parttimestatus"))) {
                failIds.add(((Number) billId).longValue());
            }
        }
        return failIds;
    }
}
