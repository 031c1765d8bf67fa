/*
 * Wraps each personnel-file map of a batch regularization in a holder that pairs it with that
 * employee's probation info and its own ValidateContext. genBatchRegValidateWrapper builds one
 * wrapper per map, in list order. matchEmployeeAttachInfo indexes the infos by their employee
 * value when it is called, and returns a consumer. When applied, the consumer gives each wrapper
 * the info whose employee value equals the file's employee_id. Until that consumer runs, every
 * wrapper's info is an empty map.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.hr.hdm.common.parttime.entity.ValidateContext;

/**
 * 批量转正的一名人员：其档案、试用信息与校验上下文
 */
public class BatchRegValidateWrapper {

    private final RegPersonData data;

    /**
     * Each wrapper owns a separate context, so results recorded for one person stay apart from the
     * others.
     */
    private final ValidateContext validateContext = new ValidateContext();

    public BatchRegValidateWrapper(Map<String, Object> ermanfileMap) {
        this.data = new RegPersonData(ermanfileMap);
    }

    public RegPersonData getData() {
        return data;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /**
     * 每个人员档案一名人员
     */
    public static List<BatchRegValidateWrapper> genBatchRegValidateWrapper(List<Map<String, Object>> ermanFiles) {
        return ermanFiles.stream().map(BatchRegValidateWrapper::new).collect(Collectors.toList());
    }

    /**
     * 按员工配上各人员的试用信息（其 employee）
     */
    public static Consumer<List<BatchRegValidateWrapper>> matchEmployeeAttachInfo(
        List<Map<String, Object>> employeeAttachInfos) {
        // When two infos share an employee value, the merge function keeps the first in list order
        // instead of throwing on the duplicate key.
        Map<Object, Map<String, Object>> byEmployee = employeeAttachInfos.stream()
            .collect(Collectors.toMap(info -> info.get("employee"), info -> info, (first, second) -> first));
        // A file whose employee_id matches no info gets a new empty map, so readers can look up
        // fields without a null check.
        return wrappers -> wrappers.forEach(wrapper -> wrapper.getData().setEmployeeAttachInfo(
            byEmployee.getOrDefault(wrapper.getData().getErmanfileMap().get("employee_id"), new HashMap<>(0))));
    }

    /**
     * 人员档案（ermanfileMap）与员工的试用信息（employeeAttachInfo）
     */
    public static class RegPersonData {

        private final Map<String, Object> ermanfileMap;

        /**
         * Starts empty, so reads made before matching see an empty map rather than null.
         */
        private Map<String, Object> employeeAttachInfo = new HashMap<>(0);

        RegPersonData(Map<String, Object> ermanfileMap) {
            this.ermanfileMap = ermanfileMap;
        }

        public Map<String, Object> getErmanfileMap() {
            return ermanfileMap;
        }

        public Map<String, Object> getEmployeeAttachInfo() {
            return employeeAttachInfo;
        }

        /**
         * Package-private, so only code in this package, such as matchEmployeeAttachInfo, can
         * replace the info.
         */
        void setEmployeeAttachInfo(Map<String, Object> employeeAttachInfo) {
            this.employeeAttachInfo = employeeAttachInfo;
        }
    }
}
