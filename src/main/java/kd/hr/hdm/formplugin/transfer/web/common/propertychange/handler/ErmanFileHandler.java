/*
 * Fills a transfer form row from a person's file record when one is picked, and blanks the row
 * when the pick is cleared or fails a check. A pick arrives through propertyChange, which takes
 * the selected object's id and passes it to the public id-based setDataAfterErmanfile;
 * PersonFieldHandler calls that same method after resolving its own id. The fill fetches card
 * fields from the person service and runs a qualification-certificate check, plus an in-progress
 * bill check for originators other than "my". It then copies before-transfer values into the model
 * and adds reporting lines, the personal card, job grade data and the allowed date range. Each
 * step is a lambda over view, model and row index, so nothing runs until accept is called, and the
 * class keeps no per-call state.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

import org.apache.commons.lang.StringUtils;

public class ErmanFileHandler extends EntryPropertyChangedHandler {

    private static final Log LOGGER = LogFactory.getLog(ErmanFileHandler.class);
    /**
     * One shared instance, handed out by getInstance and reused by PersonFieldHandler; the handler
     * keeps no mutable fields, so sharing it across forms carries no per-form state.
     */
    private static final ErmanFileHandler armanFileHandler = new ErmanFileHandler();

    public static ErmanFileHandler getInstance() {
        return armanFileHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        // Wraps the private builder so every call supplies the view, model and row at accept time
        // rather than capturing them when the handler is built.
        return (view, model, rowIndex) -> setDataAfterErmanfile(newValue, propertyName).accept(view, model, rowIndex);
    }

    private HdmConsumer<IFormView, IDataModel, Integer> setDataAfterErmanfile(Object newValue, String propertyName) {
        return (view, model, rowIndex) -> {
            // A null value means the file field was cleared; the form is refreshed instead of
            // blanking each field by hand, and nothing is loaded.
            if (null == newValue) {
                // 如果清空，刷新界面
                view.invokeOperation("refresh");
                return;
            }
            // Only the id of the selected object is used; every card field is fetched again
            // remotely by the id-based fill.
            DynamicObject dynamicObject = (DynamicObject) newValue;
            long ermanfileID = dynamicObject.getLong("id");
            // The post-pattern step below runs after this call even when the fill stops early on a
            // failed check, because those early returns leave only the inner consumer, not this
            // one.
            this.setDataAfterErmanfile(ermanfileID).accept(view, model, rowIndex);

            //根据岗位类型设置岗位是否必录
            this.setPositionMustInputByPostPattern(view, model);
        };
    }

    /**
     * Builds the full fill for one file id. The order matters because later steps read values set
     * earlier: for example, the affaction branch copies bcompany from the value written a few
     * lines before, and the job grade step relies on the file already being set.
     */
    public HdmConsumer<IFormView, IDataModel, Integer> setDataAfterErmanfile(long ermanfileId) {
        return (view, model, rowIndex) -> {
            //调用远端接口获取值
            List<Map<String, Object>> erManFileList = PersonExternalService.getInstance()
                .invokeGetCardFields(Collections.singletonList(ermanfileId));
            // An empty result throws a business exception before any field is touched, so the row
            // keeps its previous values.
            if (erManFileList.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("无法获取到人员卡片信息，请联系管理员。", "ErmanFileHandler_0", "hr-hdm-formplugin", new Object[0]));
            }
            // 非我的发起时清空人员信息
            if (!TransferOriginatorEnum.MY.getOriginator().equals(model.getValue("originator"))) {
                // For any originator other than "my", the previous person's values are blanked
                // before the checks run, so a failed check leaves an empty row. This also clears
                // affaction, so for these originators the affaction branch further down never
                // runs.
                this.clearPersonInfo().accept(view, model, rowIndex);
            }
            // One id was requested, so only the first returned map is read.
            Map<String, Object> erManFile = erManFileList.get(0);
            //判断该人员任职资格证书是否已逾期
            String licenseValidateMsg = this.licenseValidate((Long) erManFile.get("person_id"))
                .apply(view, model, rowIndex);
            // A non-empty certificate message stops the fill: the message is shown and only the
            // file and person pick fields are reset.
            if (StringUtils.isNotEmpty(licenseValidateMsg)) {
                this.showErrorMsgAndClearnPersonInfo(licenseValidateMsg).accept(view, model, rowIndex);
                return;
            }
            //如果是他人调动，使用人员档案接口校验有没有业务单据在途
            if (!HRStringUtils.equals(TransferOriginatorEnum.MY.getOriginator(), (String) model.getValue("originator"))) {
                // For originators other than "my", the validator checks the card map for a bill
                // already in progress; any non-empty text is a rejection and is handled the same
                // way as a certificate failure.
                String validateResult = ITransferValidatorService.getInstance().checkRepeatByErmanfile(erManFile);
                if (!HRStringUtils.isEmpty(validateResult)) {
                    this.showErrorMsgAndClearnPersonInfo(validateResult).accept(view, model, rowIndex);
                    return;
                }
            }

            // 给界面值赋值
            model.setValue("person", erManFile.get("person_id"), rowIndex);
            // 待调动人员设置值
            model.setValue("bemployee", erManFile.get("employee_id"), rowIndex);
            model.setValue("bmanagescope", erManFile.get("managingscope_id"), rowIndex);
            model.setValue("bcmp", erManFile.get("cmpemp_id"));
            model.setValue("bdepemp", erManFile.get("depemp_id"), rowIndex);
            // personfield and ermanfile are written in init mode so these writes do not raise
            // change events that would run the person-field and file handlers again; b_ermanfile,
            // written just after endInit, is not covered by this.
            model.beginInit();
            model.setValue("personfield", erManFile.get("depemp_id"), rowIndex);
            model.setValue("ermanfile", ermanfileId, rowIndex);
            model.endInit();
            model.setValue("b_ermanfile", ermanfileId);
            model.setValue("bhrbu", erManFile.get("org_id"), rowIndex);
            model.setValue("bempgroup", erManFile.get("empgroup_id"), rowIndex);
            model.setValue("baffiliateorg", erManFile.get("affiliateadminorg_id"), rowIndex);
            model.setValue("bcountry", erManFile.get("location_country_id"), rowIndex);
            model.setValue("postype", erManFile.get("postype_id"), rowIndex);
            model.setValue("posstatus", erManFile.get("posstatus_id"), rowIndex);
            model.setValue("bcompany", erManFile.get("company_id"), rowIndex);
            model.setValue("borg", erManFile.get("adminorg_id"), rowIndex);
                //岗位字段字段值设置
            model.setValue("bposition", erManFile.get("position_id"), rowIndex);
            // bpostpattern receives the raw apositiontype string; the same string decides the job
            // field's visibility below.
            model.setValue("bpostpattern", erManFile.get("apositiontype"), rowIndex);
            model.setValue("bstposition", erManFile.get("stdposition_id"), rowIndex);
            model.setValue("bbaselocation", erManFile.get("location_id"), rowIndex);
            model.setValue("laborreltype", erManFile.get("laborreltype_id"), rowIndex);
            model.setValue("laborrelstatus", erManFile.get("laborrelstatus_id"), rowIndex);
            Object job_id = erManFile.get("job_id");
            model.setValue("bjob", erManFile.get("job_id"),rowIndex);
                //获取岗位类型
            String postPattern = (String) erManFile.get("apositiontype");
            // Worked cases: job present → bjob is shown; no job and an empty pattern "" →
            // visibility is left as it was; no job and a non-empty pattern → bjob is hidden.
            if(HRStringUtils.equals(postPattern,"") || null != job_id) {  // 有职位时显示职位
                if (job_id != null) {
                    view.setVisible(Boolean.TRUE, "bjob");
                }
            }
            else{   // 岗位类型非空且无职位时隐藏职位
                view.setVisible(Boolean.FALSE, "bjob");
            }

                //调动后字段值设置
            // 根据调动事由设置调动后的字段
            DynamicObject affaction = (DynamicObject) model.getValue("affaction");
            // If an action is already chosen (only possible for the "my" originator, since other
            // originators had affaction cleared above), the after-transfer fields are enabled. For
            // action ids 1050 and 201050, the after company is copied from the before company and
            // the after org is emptied.
            if (affaction != null) {
                this.setEnable().accept(view, model, rowIndex);
                //根据调动事由设置字段值
                if (1050L == affaction.getLong("id")
                    || 201050L == affaction.getLong("id")) {
                    // 调动后公司取调动前公司，调动后行政组织置空
                    model.setValue("acompany", model.getValue("bcompany"));
                    model.setValue("aorg", null);
                }
            }
            // 通过人员档案获取接口获取调动前汇报关系
            this.getChargeinfo(erManFile).accept(view, model, rowIndex);
            // Called just after getChargeinfo; both read id lists from the same card map, this
            // call filling bsuperior and the previous one filling borgleader.
            this.getSuperior(erManFile).accept(view, model, rowIndex);
            //添加人员卡片
            this.showPersonalInfoPanel().accept(view, model, rowIndex);
            //职级信息赋值
            LOGGER.info("getJobGrade before employee_id: {}", erManFile.get("employee_id"));
            // employee_id is cast to Long and wrapped in a one-item list because the attach lookup
            // is batch-based. If the lookup fails, it clears the file pick itself, and the
            // date-range step below still runs afterwards.
            this.getJobGrade(Collections.singletonList((Long) erManFile.get("employee_id")), "hrpi_empjobrel")
                .accept(view, model, rowIndex);
            //设置调动日期范围
            ITransferBillService.getInstance().setTransferBillDateRange().accept(view, model, rowIndex);
        };
    }

    /**
     * Maps each superior entry to its "id" and stores the ids as an array in bsuperior. A missing
     * list leaves the field untouched; an empty list writes an empty array.
     */
    private HdmConsumer<IFormView, IDataModel, Integer> getSuperior(Map<String, Object> ermanfile) {
        return (view, model, rowIndex) -> {
            List<Map<String, Object>> superiorinfo = (List<Map<String, Object>>) ermanfile.get("superiorinfo");
            if (null != superiorinfo) {
                List<Object> id = superiorinfo.stream().map(temp -> temp.get("id")).collect(Collectors.toList());
                model.setValue("bsuperior", id.toArray(), rowIndex);
            }
        };
    }

    /**
     * Same id extraction as getSuperior, applied to the chargeinfo list and written to borgleader.
     */
    private HdmConsumer<IFormView, IDataModel, Integer> getChargeinfo(Map<String, Object> ermanfile) {
        return (view, model, rowIndex) -> {
            List<Map<String, Object>> chargeinfo = (List<Map<String, Object>>) ermanfile.get("chargeinfo");
            if (null != chargeinfo) {
                List<Object> id = chargeinfo.stream().map(temp -> temp.get("id")).collect(Collectors.toList());
                model.setValue("borgleader", id.toArray(), rowIndex);
            }
        };
    }

    /**
     * Resets the row to blank values: postpattern becomes "1", superiorchannel becomes "0", and
     * every other listed field (before, after, reason, date and job grade fields) becomes null.
     */
    private HdmConsumer<IFormView, IDataModel, Integer> clearPersonInfo() {
        return (view, model, rowIndex) -> {
            model.setValue("postpattern", "1", rowIndex);
            model.setValue("person", null, rowIndex);
            model.setValue("bemployee", null, rowIndex);
            model.setValue("bmanagescope", null, rowIndex);
            model.setValue("bdepemp", null, rowIndex);
            model.setValue("bhrbu", null, rowIndex);
            model.setValue("bempgroup", null, rowIndex);
            model.setValue("baffiliateorg", null, rowIndex);
            model.setValue("bcountry", null, rowIndex);
            model.setValue("bpostpattern", null, rowIndex);
            model.setValue("postype", null, rowIndex);
            model.setValue("posstatus", null, rowIndex);
            model.setValue("bcompany", null, rowIndex);
            model.setValue("borg", null, rowIndex);
            model.setValue("bposition", null, rowIndex);
            model.setValue("bstposition", null, rowIndex);
            model.setValue("bjob", null, rowIndex);
            model.setValue("bbaselocation", null, rowIndex);
            model.setValue("laborreltype", null, rowIndex);
            model.setValue("laborrelstatus", null, rowIndex);
            //调至单位
            model.setValue("acompany", null, rowIndex);
            model.setValue("aorg", null, rowIndex);
            model.setValue("aposition", null, rowIndex);
            model.setValue("astposition", null, rowIndex);
            model.setValue("ajob", null, rowIndex);
            model.setValue("amanagescope", null, rowIndex);
            model.setValue("superiorchannel", "0", rowIndex);
            model.setValue("arealitysuperior", null, rowIndex);
            model.setValue("abaselocation", null, rowIndex);
            model.setValue("arealityorgleader", null, rowIndex);
            model.setValue("borgleader", null, rowIndex);
            model.setValue("bsuperior", null, rowIndex);

            model.setValue("affaction", null, rowIndex);
            model.setValue("workingplan", null, rowIndex);
            model.setValue("transclassify", null, rowIndex);
            model.setValue("transferreason", null, rowIndex);
            model.setValue("plandate", null, rowIndex);
            model.setValue("realitydate", null, rowIndex);
            model.setValue("transferoutlastdate", null, rowIndex);
            model.setValue("appdispatchnum", null, rowIndex);
            model.setValue("appremoverel", null, rowIndex);
            model.setValue("description", null, rowIndex);

            // 调至职级
            model.setValue("ajoborg", null, rowIndex);
            model.setValue("aevaluationjob", null, rowIndex);
            model.setValue("ajobgradescm", null, rowIndex);
            model.setValue("ajobgrade", null, rowIndex);
            model.setValue("ajoblevelscm", null, rowIndex);
            model.setValue("ajoblevel", null, rowIndex);
            model.setValue("ajobscm", null, rowIndex);
            model.setValue("ajobfamily", null, rowIndex);
            model.setValue("ajobclass", null, rowIndex);
            model.setValue("ajobseq", null, rowIndex);

            // 调动前
            model.setValue("bjoborg", null, rowIndex);
            model.setValue("bevaluationjob", null, rowIndex);
            model.setValue("bjobgradescm", null, rowIndex);
            model.setValue("bjobgrade", null, rowIndex);
            model.setValue("bjoblevelscm", null, rowIndex);
            model.setValue("bjoblevel", null, rowIndex);
            model.setValue("ajobclasstext", null, rowIndex);
            model.setValue("bjobclasstext", null, rowIndex);
        };
    }

    /**
     * Shows the message and blanks only the two pick fields, in init mode so no change handlers
     * fire. The other person fields keep whatever state clearPersonInfo left: cleared for non-"my"
     * originators, untouched for "my".
     */
    private HdmConsumer<IFormView, IDataModel, Integer> showErrorMsgAndClearnPersonInfo(String errorMsg) {
        return (view, model, rowIndex) -> {
            view.showErrorNotification(errorMsg);
            model.beginInit();
            model.setValue("personfield", null, rowIndex);
            model.setValue("ermanfile", null, rowIndex);
            model.endInit();
        };
    }

    /**
     * 校验任职资格证书是否过期
     */
    private HdmFunction<IFormView, IDataModel, Integer, String> licenseValidate(long personId) {
        // Passes the person id and the localized business name to the HR certificate service; the
        // caller treats a null or empty result as a pass.
        return (view, model, rowIndex) -> {
            //调动
            String businessMsg = ResManager.loadKDString("调动", "ErmanFileHandler_1", "hr-hdm-formplugin", new Object[0]);
            String validataMsg = HRCertValidateServiceHelper.getValidataMsg(personId, businessMsg);
            return validataMsg;
        };
    }

    private HdmConsumer<IFormView, IDataModel, Integer> getJobGrade(List<Long> employeeIds, String attachEntityName) {
        return (view, model, rowIndex) -> {
            LOGGER.info("getJobGrade after employee_ids: {}", employeeIds);
            // These are the properties read from the attach entity; setJobInfo reads the dotted
            // entries back under the same dotted keys.
            String selectProps = "hrbu,joblevel,jobgrade,job,jobscm,jobclass,jobfamily,jobseq,joblevel.joblevelscm,jobgrade.jobgradescm,employee";
            List<Map<String, Object>> jobGradeList = PersonExternalService.getInstance()
                .listBatchPropEmployeeAttachs(employeeIds, selectProps, attachEntityName);
            // A null result counts as an error: the pick fields are cleared in init mode and the
            // user is asked to pick again. An empty list returns quietly, and the job grade fields
            // stay as they were.
            if (jobGradeList == null) {
                model.beginInit();
                model.setValue("ermanfile", null, rowIndex);
                model.setValue("personfield", null, rowIndex);
                model.endInit();
                view.showErrorNotification(ResManager.loadKDString("职级职等信息有误，请重新选择待调动人员", "ErmanFileHandler_2", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            if (jobGradeList.isEmpty()||jobGradeList.size()==0) {
                return;
            }
            Map<String, Object> jobInfo = jobGradeList.get(0);
            Long bjoborg = (Long) jobInfo.get("hrbu");
            LOGGER.info("Transferbill jobhrbu is {}.", bjoborg);
            // A zero hrbu is rejected in the same way as a null result; only a non-zero hrbu
            // reaches setJobInfo.
            if (bjoborg == 0L) {
                model.beginInit();
                model.setValue("ermanfile", null, rowIndex);
                model.setValue("personfield", null, rowIndex);
                model.endInit();
                view.showErrorNotification(ResManager.loadKDString("职级职等信息有误，请重新选择待调动人员", "ErmanFileHandler_2", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            setJobInfo(model, jobInfo);
        };
    }

    /**
     * 设置岗位序列路径
     */
    private void setJobAllClass(IDataModel model, Long jobId) {
        // Looks up the full class path name for the job as of the current date. An id missing from
        // the returned map gives "", which is still written to both the before and after text
        // fields.
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance()
            .invokeGetJobClassLongNameByJobAndBsed(
                Collections.singletonList(jobId), new Date());
        String jobAllClass = jobClassInfoMap.getOrDefault(jobId, "");
        model.setValue("bjobclasstext", jobAllClass);
        model.setValue("ajobclasstext", jobAllClass);
    }

    /**
     * Copies the fetched job data into both the before (b) and after (a) fields, so the after side
     * starts equal to the current one. Scheme, family, class and sequence are set only on the
     * after side, and none of these writes pass a row index.
     */
    private void setJobInfo(IDataModel model, Map<String, Object> jobInfo) {
        model.setValue("bjoborg", jobInfo.get("hrbu"));
        model.setValue("bevaluationjob", jobInfo.get("job"));
        model.setValue("bjobgradescm", jobInfo.get("jobgrade.jobgradescm"));
        model.setValue("bjobgrade", jobInfo.get("jobgrade"));
        model.setValue("bjoblevelscm", jobInfo.get("joblevel.joblevelscm"));
        model.setValue("bjoblevel", jobInfo.get("joblevel"));
        model.setValue("ajoborg", jobInfo.get("hrbu"));
        model.setValue("aevaluationjob", jobInfo.get("job"));
        model.setValue("ajobgradescm", jobInfo.get("jobgrade.jobgradescm"));
        model.setValue("ajobgrade", jobInfo.get("jobgrade"));
        model.setValue("ajoblevelscm", jobInfo.get("joblevel.joblevelscm"));
        model.setValue("ajoblevel", jobInfo.get("joblevel"));
        model.setValue("ajobscm", jobInfo.get("jobscm"));
        model.setValue("ajobfamily", jobInfo.get("jobfamily"));
        model.setValue("ajobclass", jobInfo.get("jobclass"));
        model.setValue("ajobseq", jobInfo.get("jobseq"));
        // 设置岗位所有层级名称 调动前和后都设置
        this.setJobAllClass(model, (Long) jobInfo.getOrDefault("job", 0));
    }

    /**
     * 添加调动页面人员卡片
     */
    private HdmConsumer<IFormView, IDataModel, Integer> showPersonalInfoPanel() {
        return (view, model, rowIndex) -> {
            // Nothing is shown when the form id is hdm_transferbatch.
            if (view.getFormShowParameter().getFormId().equals("hdm_transferbatch")) {
                return;
            }
            // The card is built only for row index -1 or 0; any other row leaves it as it is, and
            // an empty info map leaves the containers unchanged.
            if (-1 == rowIndex || 0 == rowIndex) {
                // 构建人员信息 显示人员信息
                Map<String, Object> personalInfoMap = TransferCommonUtil.buildPersonalInfo(model.getDataEntity());
                if (ObjectUtils.isEmpty(personalInfoMap)) {
                    return;
                }
                // The same card page and data go into two containers: personalinfoprepanel, made
                // visible first, and personcard.
                view.setVisible(Boolean.TRUE, "personalinfoprepanel");
                TransferPageUtil.showPageInContainer(view, "hdm_personalcard", "personalinfoprepanel", personalInfoMap);
                TransferPageUtil.showPageInContainer(view, "hdm_personalcard", "personcard", personalInfoMap);
            }
        };
    }
    // 根据岗位类型设置岗位是否必录
    private void setPositionMustInputByPostPattern(IFormView formView, IDataModel dataModel) {
        // Casts the service to its implementation to call setPositionMustInputByPostPattern with
        // the model's data entity, the model and the view.
        TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        transferPostPatternService.setPositionMustInputByPostPattern(dataModel.getDataEntity(),dataModel,formView);
    }
}
