/*
 * Shared base for the ask and exam detail repositories, which differ only in the entity name given
 * to the constructor. All reads go through one HRBaseServiceHelper for that entity. They filter by
 * employee, by the isnewest flag and by status, and return per-employee progress strings, arrays
 * of rows, or maps keyed by id.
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
 * 转正问询、考评明细仓储的共用部分：每个问询、考评人一行，最新的一行为 isnewest，1020 待反馈、1030 已反馈
 */
abstract class AbstractRegDetailsRepository {

    private final HRBaseServiceHelper helper;

    AbstractRegDetailsRepository(String entity) {
        helper = new HRBaseServiceHelper(entity);
    }

    /**
     * 员工ID -> 完成进度（已反馈数/发出数，只算最新的明细）
     */
    Map<Long, String> getCompProgress(List<Long> employeeIds) {
        // Only rows flagged isnewest are read, so progress counts one current row per detail.
        List<DynamicObject> details = Arrays.asList(helper.query("bemployee,status", new QFilter[] {
            new QFilter("bemployee", "in", employeeIds), new QFilter("isnewest", "=", Boolean.TRUE)}));
        // Groups rows by employee and counts status "1030" against the group size; three newest
        // rows with two at "1030" give "2/3". Employees with no newest rows are absent, not "0/0".
        return details.stream().collect(Collectors.groupingBy(detail -> detail.getLong("bemployee"), Collectors
            .collectingAndThen(Collectors.toList(), rows -> rows.stream().filter(row -> "1030".equals(
                row.getString("status"))).count() + "/" + rows.size())));
    }

    /**
     * 员工们最新的、待反馈的明细
     */
    public DynamicObject[] queryNewestExamIngByPersonIds(List<Long> employeeIds, String[] fields) {
        return helper.query(String.join(",", fields), new QFilter[] {new QFilter("bemployee", "in", employeeIds),
            new QFilter("isnewest", "=", Boolean.TRUE), new QFilter("status", "=", "1020")});
    }

    /**
     * 明细ID -> 明细
     */
    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] fields) {
        // "id" is prepended to the selected fields, so the map key is always loaded.
        return Arrays.stream(helper.query("id," + String.join(",", fields), new QFilter[] {
            new QFilter("id", "in", ids)})).collect(Collectors.toMap(detail -> detail.getLong("id"), detail -> detail));
    }
}
