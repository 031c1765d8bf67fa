package kd.hr.hdm.business.domain.parttime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职、调配单据公共服务
 */
public final class ParttimeServiceHelper {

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
}
