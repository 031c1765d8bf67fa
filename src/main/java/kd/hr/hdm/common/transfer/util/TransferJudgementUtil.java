/*
 * Reusable predicates over page operation status, bill fields and model values, so callers can
 * pass or combine checks instead of repeating comparisons.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.function.Predicate;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 调配判断工具
 */
public final class TransferJudgementUtil {

    /**
     * 新增态
     */
    public static final Predicate<OperationStatus> ADDNEW = status -> OperationStatus.ADDNEW == status;

    /**
     * 编辑态
     */
    public static final Predicate<OperationStatus> EDIT = status -> OperationStatus.EDIT == status;

    /**
     * 查看态
     */
    public static final Predicate<OperationStatus> VIEW = status -> OperationStatus.VIEW == status;

    /**
     * 是否更新转出方状态：转出方未审核通过（C）时流程在转出方，否则在转入方
     */
    public static final Predicate<DynamicObject> whetherUpdateOutStatsu =
            bill -> !"C".equals(bill.getString("transferoutstatus"));

    private TransferJudgementUtil() {
    }

    /**
     * 模型上字段值是否为空
     *
     * @param key 字段标识
     */
    public static Predicate<IDataModel> ormLocalValueIsNull(String key) {
        // The key is captured now and the value read each time the predicate is tested, so one
        // predicate serves any model; null, empty text and empty collections all count as empty.
        return model -> HRObjectUtils.isEmpty(model.getValue(key));
    }
}
