/*
 * Services for part-time bills, built around versioned base data. changeToBoId and changeBoIdToVId
 * switch the four VERSION_FIELDS between the business object and a dated version. The getters
 * resolve the version for a date through the static version helper. The other defaults forward to
 * ParttimeApplyRepository and the hrpi employee service, guard the unsubmit operation, and read
 * organization leaders.
 */
package kd.hr.hdm.business.domain.parttime.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;

/**
 * 兼职单服务。岗位、标准岗位、职位、行政组织为有版本的基础资料：boid 为业务对象，
 * 每个版本（bsed 至 bsled 生效）一行
 */
public interface IParttimeBillService {

    /**
     * 兼职单上的版本字段及其基础资料
     */
    String[][] VERSION_FIELDS = {{"aposition", "hbpm_positionhr"}, {"astdposition", "hbpm_stposition"},
        {"bjob", "hbjm_jobhr"}, {"aadminorg", "haos_adminorghr"}};

    static IParttimeBillService getInstance() {
        return new IParttimeBillService() {
        };
    }

    default void update(DynamicObject bill) {
        ParttimeApplyRepository.getInstance().update(bill);
    }

    /**
     * 未来生效：版本字段改存业务对象（boid 所在行）
     */
    default void changeToBoId(DynamicObject bill) {
        for (String[] field : VERSION_FIELDS) {
            DynamicObject value = bill.getDynamicObject(field[0]);
            // A zero boid is left alone, so the field keeps its current value when no business
            // object is recorded.
            if (value != null && value.getLong("boid") != 0L) {
                // The field is set to the boid as a plain id, not to an object.
                bill.set(field[0], value.getLong("boid"));
            }
        }
    }

    /**
     * 已生效：版本字段改存生效日期所在的版本
     */
    default void changeBoIdToVId(DynamicObject bill) {
        for (String[] field : VERSION_FIELDS) {
            DynamicObject value = bill.getDynamicObject(field[0]);
            if (value != null) {
                // Looks up the version valid on effectdate; version treats a null effectdate as
                // now.
                DynamicObject version = version(field[1], "id", value.getLong("boid"), bill.getDate("effectdate"));
                // If no version covers the date, the field keeps its current value.
                if (version != null) {
                    bill.set(field[0], version);
                }
            }
        }
    }

    /**
     * 职位在该日期的版本：jobVid
     */
    default Map<String, Long> getNewHisJob(long jobBoId, Date date) {
        Map<String, Long> result = new HashMap<>(2);
        DynamicObject job = version("hbjm_jobhr", "id", jobBoId, date);
        // The jobVid key is always present, with null when the job has no version on that date.
        result.put("jobVid", job == null ? null : job.getLong("id"));
        return result;
    }

    /**
     * 岗位在该日期的版本（vid）及其职位的版本（jobVid）
     */
    default Map<String, Long> getJobHisOfPosition(long positionBoId, Date date) {
        return versionWithJob("hbpm_positionhr", positionBoId, date);
    }

    /**
     * 标准岗位在该日期的版本（vid）及其职位的版本（jobVid）
     */
    default Map<String, Long> getJobHisOfStdPosition(long stdPositionBoId, Date date) {
        return versionWithJob("hbpm_stposition", stdPositionBoId, date);
    }

    /**
     * 按汇报规则的直接上级：入参ID -> 上级（person.id）
     */
    @SuppressWarnings("unchecked")
    default Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> params) {
        return (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIEmployeeService", "getLeaderByRule", new Object[] {params});
    }

    /**
     * 只有已提交、审批中的单据可撤销
     */
    default void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Any status other than "B" or "D", including null, shows the error and cancels the
        // operation.
        if (!"B".equals(billStatus) && !"D".equals(billStatus)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为已提交或审批中的单据才允许撤销。",
                "IParttimeBillService_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    /**
     * 行政组织的负责人（person.id）
     */
    default List<Long> getOrgChargers(List<Long> adminOrgIds) {
        // Organizations without a leader are skipped, so the list can be shorter than adminOrgIds.
        // Two organizations with the same leader give that id twice.
        return java.util.Arrays.stream(new HRBaseServiceHelper("haos_adminorghr").query("leader",
            new QFilter[] {new QFilter("id", "in", adminOrgIds)})).map(org -> org.getDynamicObject("leader"))
            .filter(Objects::nonNull).map(leader -> leader.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 业务对象在该日期的版本（无日期时取今天）的所选字段，无时为 null
     */
    static DynamicObject version(String entity, String fields, long boId, Date date) {
        // A null date means the current date and time.
        Date day = date == null ? new Date() : date;
        // A version matches when bsed <= day <= bsled, with both ends inclusive. For example, bsed
        // on day 1 and bsled on day 10 still cover day 10.
        return new HRBaseServiceHelper(entity).queryOne(fields, new QFilter[] {new QFilter("boid", "=", boId),
            new QFilter("bsed", "<=", day), new QFilter("bsled", ">=", day)});
    }

    /**
     * Resolves the versioned entity on the date, then the version of its job on the same date.
     */
    static Map<String, Long> versionWithJob(String entity, long boId, Date date) {
        Map<String, Long> result = new HashMap<>(2);
        DynamicObject version = version(entity, "id,job", boId, date);
        result.put("vid", version == null ? null : version.getLong("id"));
        DynamicObject job = version == null ? null : version.getDynamicObject("job");
        // The job version is looked up again by the job's boid and the same date. With no position
        // version or no job, jobVid ends up null.
        DynamicObject jobVersion = job == null ? null : version("hbjm_jobhr", "id", job.getLong("boid"), date);
        result.put("jobVid", jobVersion == null ? null : jobVersion.getLong("id"));
        // Both keys are always present, with null for a missing version.
        return result;
    }
}
