package kd.hr.hdm.common.transfer.util;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调配判断工具
 */
public final class TransferJudgementUtil {

    /**
     * 是否更新转出方状态：转出方未审核通过（C）时流程在转出方，否则在转入方
     */
    public static final Predicate<DynamicObject> whetherUpdateOutStatsu =
            bill -> !"C".equals(bill.getString("transferoutstatus"));

    private TransferJudgementUtil() {
    }
}
