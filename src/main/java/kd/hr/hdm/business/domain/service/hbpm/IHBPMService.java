/*
 * Wraps two remote calls to the hbpm position service. Both call the same method,
 * queryJobLevelGradeRangeAndScm, and differ only in the entity number passed first:
 * hbpm_positionhr for position versions and hbpm_stposition for standard position versions.
 * getInstance returns a fresh anonymous implementation on each call, so the default methods run as
 * written.
 */
package kd.hr.hdm.business.domain.service.hbpm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 岗位服务：岗位、标准岗位版本的职等、职级方案及范围
 */
public interface IHBPMService {

    static IHBPMService getInstance() {
        return new IHBPMService() {
        };
    }

    /**
     * 岗位版本ID -> {jobGradeData: {id 职等方案, ranges 职等}, jobLevelData: {id 职级方案, ranges 职级}}
     */
    @SuppressWarnings("unchecked")
    default Map<Long, Object> queryJobLevelGradeRangeAndScmByPositionVersion(List<Long> positionIds, Date date) {
        // The cast only checks that the result is a Map; its key and value types are not checked
        // here.
        return (Map<Long, Object>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMPositionService",
            "queryJobLevelGradeRangeAndScm", new Object[]{"hbpm_positionhr", positionIds, date});
    }

    /**
     * 标准岗位版本ID -> 同上
     */
    @SuppressWarnings("unchecked")
    default Map<Long, Object> queryJobLevelGradeRangeAndScmByStdPositionVersion(List<Long> stdPositionIds,
        Date date) {
        // Same remote method as above. The first argument, hbpm_stposition, makes it read standard
        // positions.
        return (Map<Long, Object>) HRMServiceHelper.invokeHRService("hbpm", "IHBPMPositionService",
            "queryJobLevelGradeRangeAndScm", new Object[]{"hbpm_stposition", stdPositionIds, date});
    }
}
