/*
 * Provides the check run before a transfer takes effect. It is a predicate over DataDiv that lists
 * every empty required reference field on the bill and records one message naming all of them.
 * getInstance returns a new stateless instance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动生效服务
 */
public interface IEffectTransferService {

    static IEffectTransferService getInstance() {
        return new IEffectTransferService() {
        };
    }

    /**
     * 生效必填：实际调入公司、部门，及任职方式对应的实际标准岗位（0）、岗位（1）或职位（其他）
     */
    default Predicate<DataDiv> validateMustInputFields() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            String postPattern = bill.getString("postpattern");
            // The third field depends on postpattern: 0 checks arealitystposition, 1 checks
            // arealityposition, and any other value, including null, checks arealityjob. All three
            // share one label.
            String[][] fields = {{"arealitycompany", ResManager.loadKDString("实际调入公司", "IEffectTransferService_1",
                "hr-hdm-business")}, {"arealityorg", ResManager.loadKDString("实际调入部门", "IEffectTransferService_2",
                "hr-hdm-business")}, {"0".equals(postPattern) ? "arealitystposition" : "1".equals(postPattern)
                ? "arealityposition" : "arealityjob", ResManager.loadKDString("实际调入岗位/职位",
                "IEffectTransferService_3", "hr-hdm-business")}};
            List<String> missing = new ArrayList<>();
            for (String[] field : fields) {
                // A field counts as filled whenever getDynamicObject returns an object, whatever
                // its content.
                if (bill.getDynamicObject(field[0]) == null) {
                    missing.add(field[1]);
                }
            }
            if (missing.isEmpty()) {
                return true;
            }
            // Example: an empty company and an empty org give one message that joins both labels
            // with the enumeration comma, and the predicate returns false.
            dataDiv.getValidatorContext().addValidateResult("mustinput", ResManager.loadKDString(
                "调动生效前请填写：%s。", "IEffectTransferService_0", "hr-hdm-business", String.join("、", missing)));
            return false;
        };
    }
}
