/*
 * Gets a bill's next number from its form's coding rule through CodeRuleServiceHelper. getInstance
 * returns a new anonymous implementation on each call, which uses only the default method.
 */
package kd.hr.hdm.business.reg.domain.exteral;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 转正单的编码规则
 */
public interface IRegBillCodeService {

    static IRegBillCodeService getInstance() {
        return new IRegBillCodeService() {
        };
    }

    /**
     * 按单据的编码规则取下一个编号
     */
    default String getCodeByCodeRule(String formId, DynamicObject bill) {
        // One bill goes in, so the first number in the result belongs to it.
        return CodeRuleServiceHelper.getNumbers(formId, Collections.singletonList(bill)).get(0);
    }
}
