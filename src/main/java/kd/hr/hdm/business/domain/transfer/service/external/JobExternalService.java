/*
 * Wraps three job queries of the hbjm app's IHBJMJobService, made through
 * HRMServiceHelper.invokeHRService. Each query takes a list of job ids and a date and returns the
 * result cast to the documented map shape. It keeps no state.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 职位外部服务
 */
public final class JobExternalService {

    private static final JobExternalService INSTANCE = new JobExternalService();

    private JobExternalService() {
    }

    public static JobExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 职位ID -> 职位类长名称（按生效日期）；未找到的职位不在其中
     */
    @SuppressWarnings("unchecked")
    public Map<Long, String> invokeGetJobClassLongNameByJobAndBsed(List<Long> jobIds, Date bsed) {
        // Key and value types are only asserted by the unchecked cast. If a key arrives as another
        // boxed type, get with a Long key will miss it.
        return (Map<Long, String>) HRMServiceHelper.invokeHRService("hbjm", "IHBJMJobService",
                "getJobClassLongNameByJobAndBsed", new Object[]{jobIds, bsed});
    }

    /**
     * 职位ID -> {jobGradeScmId 职等方案（无时 0）, jobGradeRange: [{jobGradeId}]}
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> getJobGradeRangeByJobId(List<Long> jobIds, Date date) {
        // Same service and argument order as the level query below; only the method name and the
        // scheme/range keys of the result differ.
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRService("hbjm", "IHBJMJobService",
                "getJobGradeRangeByJobId", new Object[]{jobIds, date});
    }

    /**
     * 职位ID -> {jobLevelScmId 职级方案（无时 0）, jobLevelRange: [{jobLevelId}]}
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> getJobLevelRangeByJobId(List<Long> jobIds, Date date) {
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRService("hbjm", "IHBJMJobService",
                "getJobLevelRangeByJobId", new Object[]{jobIds, date});
    }
}
