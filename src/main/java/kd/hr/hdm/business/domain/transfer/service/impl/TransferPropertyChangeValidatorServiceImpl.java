/*
 * Checks, when a company field changes on a transfer form, whether the incoming company fits the
 * change action's company rule. The returned function reads the outgoing and incoming companies at
 * the given row. When the rule is broken it shows an error, clears the incoming company and
 * returns false; otherwise it leaves the form untouched and returns true.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;

/**
 * 调配单字段变化校验服务实现
 */
public class TransferPropertyChangeValidatorServiceImpl implements ITransferPropertyChangeValidatorService {

    public static final TransferPropertyChangeValidatorServiceImpl INSTANCE =
        new TransferPropertyChangeValidatorServiceImpl();

    /**
     * 公司内调动的变动操作：调入公司须与调出公司相同
     */
    private static final List<Long> IN_COMPANY_ACTIONS = Arrays.asList(1050L, 201050L);

    /**
     * 跨公司调动的变动操作：调入公司须与调出公司不同
     */
    private static final List<Long> CROSS_COMPANY_ACTIONS = Arrays.asList(1060L, 201060L);

    /**
     * 调入公司是否可保留：违反变动操作的公司规则时提示、清空调入公司并返回 false
     *
     * @param bField 调出公司字段
     * @param aField 调入公司字段
     * @param affactionId 变动操作ID，无时为 0
     */
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(String bField, String aField,
        long affactionId) {
        return (view, model, rowIndex) -> {
            DynamicObject bCompany = (DynamicObject) model.getValue(bField, rowIndex);
            DynamicObject aCompany = (DynamicObject) model.getValue(aField, rowIndex);
            // There is nothing to compare until both companies are chosen, so an empty side
            // passes.
            if (bCompany == null || aCompany == null) {
                return Boolean.TRUE;
            }
            // Companies are compared by id only. An action in neither list, including 0, never
            // yields an error.
            boolean sameCompany = bCompany.getLong("id") == aCompany.getLong("id");
            String error = null;
            // Action 1050 with company ids 100 and 200 breaks the in-company rule. Action 1060
            // with both companies at id 100 breaks the cross-company rule.
            if (IN_COMPANY_ACTIONS.contains(affactionId) && !sameCompany) {
                error = ResManager.loadKDString("公司内调动的调入公司须与调出公司一致。",
                    "TransferPropertyChangeValidatorServiceImpl_0", "hr-hdm-business");
            } else if (CROSS_COMPANY_ACTIONS.contains(affactionId) && sameCompany) {
                error = ResManager.loadKDString("跨公司调动的调入公司不能与调出公司相同。",
                    "TransferPropertyChangeValidatorServiceImpl_1", "hr-hdm-business");
            }
            if (error == null) {
                return Boolean.TRUE;
            }
            view.showErrorNotification(error);
            model.setValue(aField, null, rowIndex);
            return Boolean.FALSE;
        };
    }
}
