/*
 * When the row's target job changes, copies the job's scheme, family, class and sequence into the
 * a-prefixed row fields and looks up the job class long name as of today. A null job clears all
 * five fields.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 调入职位字段变更：带出职位体系、职位族、职位类、职位序列及职位类全称
 *
 */
public class AJobHandler extends EntryPropertyChangedHandler {

    private static final AJobHandler aJobHandler = new AJobHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return aJobHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            DynamicObject job = (DynamicObject) newValue;
            // Each name is both the job's property and, with an a prefix, the row field, so jobscm
            // is copied into ajobscm.
            for (String field : new String[] {"jobscm", "jobfamily", "jobclass", "jobseq"}) {
                model.setValue("a" + field, job == null ? null : job.getDynamicObject(field), rowIndex);
            }
            // The long-name lookup is keyed by job id; a job missing from the result gets an empty
            // string rather than null.
            String jobClassText = job == null ? null : JobExternalService.getInstance()
                .invokeGetJobClassLongNameByJobAndBsed(Collections.singletonList(job.getLong("id")), new Date())
                .getOrDefault(job.getLong("id"), "");
            model.setValue("ajobclasstext", jobClassText, rowIndex);
        };
    }
}
