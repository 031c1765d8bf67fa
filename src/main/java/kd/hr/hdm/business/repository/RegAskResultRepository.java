/*
 * Singleton reader of hdm_regaskresult that returns the results for the given employees, keyed by
 * person id.
 */
package kd.hr.hdm.business.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工的转正问询结果仓储
 */
public final class RegAskResultRepository {

    private static final RegAskResultRepository INSTANCE = new RegAskResultRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regaskresult");

    private RegAskResultRepository() {
    }

    public static RegAskResultRepository getRepository() {
        return INSTANCE;
    }

    /**
     * 这些员工的结果：人员ID -> 结果
     */
    public Map<Long, DynamicObject> queryByPersonIds(List<Long> employeeIds, String[] fields) {
        // Filters on bemployee but keys each row by its "person.id" value. When two rows share a
        // person id, the first row returned is kept.
        return Arrays.stream(helper.query(String.join(",", fields), new QFilter[] {
            new QFilter("bemployee", "in", employeeIds)})).collect(Collectors.toMap(result -> result.getLong(
                "person.id"), result -> result, (first, second) -> first));
    }
}
