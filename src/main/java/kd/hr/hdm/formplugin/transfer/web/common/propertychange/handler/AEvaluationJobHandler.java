/*
 * Reacts to a change of the evaluation job on a transfer entry row. It clears the row's grade and
 * level, then fills their scheme fields from the job's current grade and level ranges, or clears
 * both schemes when the job is cleared. One shared instance serves all rows: the returned consumer
 * runs for a given row index, and the inherited setEnable runs last on the updated row.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 评定职位字段变更：带出该职位的职等、职级方案并清空职等、职级
 *
 */
public class AEvaluationJobHandler extends EntryPropertyChangedHandler {

    /**
     * The class has no instance fields, so one shared instance is enough; newValue is captured per
     * call in the returned lambda.
     */
    private static final AEvaluationJobHandler aEvaluationJobHandler = new AEvaluationJobHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aEvaluationJobHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // Grade and level are cleared first, so a value chosen under the previous job cannot
            // survive the change.
            model.setValue("ajobgrade", null, rowIndex);
            model.setValue("ajoblevel", null, rowIndex);
            DynamicObject evaluationJob = (DynamicObject) newValue;
            if (evaluationJob == null) {
                model.setValue("ajobgradescm", null, rowIndex);
                model.setValue("ajoblevelscm", null, rowIndex);
            } else {
                List<Long> jobIds = Collections.singletonList(evaluationJob.getLong("id"));
                JobExternalService jobExternalService = JobExternalService.getInstance();
                // Both lookups pass a one-element id list and today's date, then take that job's
                // entry from the returned map; jobGradeScmId and jobLevelScmId are read from it.
                Map<String, Object> gradeInfo = jobExternalService.getJobGradeRangeByJobId(jobIds, new Date()).get(jobIds.get(0));
                Map<String, Object> levelInfo = jobExternalService.getJobLevelRangeByJobId(jobIds, new Date()).get(jobIds.get(0));
                model.setValue("ajobgradescm", gradeInfo.get("jobGradeScmId"), rowIndex);
                model.setValue("ajoblevelscm", levelInfo.get("jobLevelScmId"), rowIndex);
            }
            setEnable().accept(view, model, rowIndex);
        };
    }
}
