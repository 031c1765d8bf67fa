/*
 * Decides how each lookup (F7) selector on a transfer bill opens, by narrowing, re-captioning or
 * cancelling it before it is shown. The singleton's beforeF7SelectEventHandler takes the event's
 * property name, looks it up in a static map filled once in the static block, and runs the
 * matching lambda; fields with no entry pass through unchanged. Handlers read the bill through the
 * model, add QFilters to the event or set the lookup's org ids, and some call remote HR services
 * for job level or grade ranges, standard positions or data permissions. Two static helpers carry
 * the permission parts: setOrgdesignRange and addAdminOrgFilter.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hbpm.IHBPMService;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * Holds no instance state: the handlers, the dispatch map and the logger are all static, so the
 * single instance is only an entry point and can be shared by every form plugin.
 */
public class TransferBeforeF7SelectService {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TransferBeforeF7SelectService instance = new TransferBeforeF7SelectService();
    private static final Log LOGGER = LogFactory.getLog(TransferBeforeF7SelectService.class);
    // F7 field name -> filter handler for that field
    private static Map<String, HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent>> SERVICE_DISPATCHER = new HashMap<>(16);
    /**
     * Limits the position lookup to current versions and, once a transfer-in department is chosen,
     * to positions of that department; with no department chosen only the version condition
     * applies.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> APOSITION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        Object value = model.getValue("aorg");
        if (null != value) {
            DynamicObject aorg = (DynamicObject) value;
            qFilter.and(new QFilter("adminorg", "=", aorg.get("id")));
        }
        beforeF7SelectEvent.getCustomQFilters().add(qFilter);
        // Only on the hdm_infochange form is the parent view's show parameter cast to
        // ListShowParameter, to read the bill form id that the permission query needs. Any other
        // form skips the permission filter entirely.
        if ("hdm_infochange".equals(view.getFormShowParameter().getFormId())) {
            String billFormId = ((ListShowParameter) view.getParentView().getFormShowParameter()).getBillFormId();
            addAdminOrgFilter(beforeF7SelectEvent.getCustomQFilters(), "adminorg", billFormId);
        }
    };
    /**
     * Limits the transfer-in department lookup to departments of the chosen transfer-in company,
     * plus admin-org permission on hdm_infochange.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> AORG_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject dataEntity = model.getDataEntity();
        long affActionId = dataEntity.getLong("affaction.id");
        DynamicObject aCompany = dataEntity.getDynamicObject("acompany");
        String originator = dataEntity.getString("originator");
        // Without a transfer-in company, no company filter is added.
        // For action ids 1050 and 201050 when the originator is not MY, the error is shown and the
        // selector is cancelled; otherwise it still opens.
        if (HRObjectUtils.isEmpty(aCompany)) {
            if ((affActionId == 1050L || affActionId == 201050L) && !HRStringUtils.equals(originator, TransferOriginatorEnum.MY.getOriginator())) {
                view.showErrorNotification(ResManager.loadKDString("调入公司不能为空。", "TransferBillPropChangedEdit_8", "hr-hdm-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
            }
            return;
        }
        // Compares company.id with the company's id as a Long, so a department from another
        // company cannot be picked.
        beforeF7SelectEvent.getCustomQFilters().add(new QFilter("company.id", "=", Long.valueOf(aCompany.getLong("id"))));
        if ("hdm_infochange".equals(view.getFormShowParameter().getFormId())) {
            String billFormId = ((ListShowParameter) view.getParentView().getFormShowParameter()).getBillFormId();
            // The lookup lists admin orgs itself, so the permission filter goes on "id", whereas
            // the position handler uses "adminorg".
            addAdminOrgFilter(beforeF7SelectEvent.getCustomQFilters(), "id", billFormId);
        }
    };
    /**
     * Unlike the other handlers, this one replaces the event's filter list instead of appending to
     * it. Any filters already on the event are dropped, and only the permanent-workplace condition
     * is left.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> ABASELOCATION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        QFilter qFilter = new QFilter("ispermanworkplace", "=", "1");
        beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
    };
    /**
     * Builds the allowed job level ids in priority order. An evaluation job takes its range as of
     * today. Without one, and only if the app config flag is on, the range of the standard
     * position (postpattern "0") or of the position (postpattern "1") is used, and any other
     * pattern adds nothing. If no ids result, it falls back to the job level scheme; with no
     * scheme either, the lookup stays unfiltered.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> AJOBLEVEL_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        List<Long> jobLevelRangeIds = new ArrayList<>(16);
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject evaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        if (HRObjectUtils.isEmpty(evaluationJob)) {
            // When this flag is off and there is no evaluation job, the id list stays empty and
            // only the scheme fallback below can apply.
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
            if (evaluationJobIsCtr) {
                String postPattern = dataEntity.getString("postpattern");
                switch (postPattern) {
                    case "0": {
                        DynamicObject stdPosition = dataEntity.getDynamicObject("astposition");
                        if (!HRObjectUtils.isEmpty(stdPosition)) {
                            long stdPositionId = stdPosition.getLong("id");
                            // Results are keyed by the id passed in, so the lookup below uses the
                            // same Long. The nested maps are read as jobLevelData, then ranges,
                            // then each range object's id.
                            Map<Long, Object> data = IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByStdPositionVersion(Collections.singletonList(Long.valueOf(stdPositionId)), null);
                            Map<String, Object> stdPositionInfo = (Map<String, Object>) data.get(Long.valueOf(stdPositionId));
                            if (stdPositionInfo != null) {
                                Map<String, Object> jobLevelData = (Map<String, Object>) stdPositionInfo.get("jobLevelData");
                                if (jobLevelData != null) {
                                    List<DynamicObject> ranges = (List<DynamicObject>) jobLevelData.get("ranges");
                                    if (CollectionUtils.isNotEmpty(ranges))
                                        ranges.forEach(jobLevel -> jobLevelRangeIds.add(Long.valueOf(jobLevel.getLong("id"))));
                                }
                            }
                        }
                        break;
                    }
                    case "1": {
                        DynamicObject position = dataEntity.getDynamicObject("aposition");
                        if (!HRObjectUtils.isEmpty(position)) {
                            long positionId = position.getLong("id");
                            Map<Long, Object> data = IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByPositionVersion(Collections.singletonList(Long.valueOf(positionId)), null);
                            Map<String, Object> positionInfo = (Map<String, Object>) data.get(Long.valueOf(positionId));
                            if (positionInfo != null) {
                                Map<String, Object> jobLevelData = (Map<String, Object>) positionInfo.get("jobLevelData");
                                if (jobLevelData != null) {
                                    List<DynamicObject> ranges = (List<DynamicObject>) jobLevelData.get("ranges");
                                    if (CollectionUtils.isNotEmpty(ranges))
                                        ranges.forEach(jobLevel -> jobLevelRangeIds.add(Long.valueOf(jobLevel.getLong("id"))));
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            long jobId = evaluationJob.getLong("id");
            // The current date is passed, so the range is the one in effect today.
            Map<Long, Map<String, Object>> result = JobExternalService.getInstance().getJobLevelRangeByJobId(Collections.singletonList(Long.valueOf(jobId)), new Date());
            Map<String, Object> data = result.get(Long.valueOf(jobId));
            List<Map<String, Object>> jobLevelRange = (List<Map<String, Object>>) data.get("jobLevelRange");
            jobLevelRange.forEach(map -> {
                Long jobLevelId = (Long) map.get("jobLevelId");
                jobLevelRangeIds.add(jobLevelId);
            });
        }
        // Example: an evaluation job whose range lists levels 11 and 12 gives "id in [11, 12]". An
        // empty range with scheme 5 set gives "jobLevelScm = 5".
        if (jobLevelRangeIds.size() == 0) {
            DynamicObject jobLevelScm = dataEntity.getDynamicObject("ajoblevelscm");
            if (!HRObjectUtils.isEmpty(jobLevelScm)) {
                QFilter qFilter = new QFilter("jobLevelScm", "=", Long.valueOf(jobLevelScm.getLong("id")));
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        } else {
            QFilter qFilter = new QFilter("id", "in", jobLevelRangeIds);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    };
    /**
     * Same selection and fallback as the job level handler, reading jobGradeData, jobGradeRange
     * and jobGradeId, and falling back to the job grade scheme.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> AJOBGRADE_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        List<Long> jobGradeRangeIds = new ArrayList<>(16);
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject evaluationJob = dataEntity.getDynamicObject("aevaluationjob");
        if (HRObjectUtils.isEmpty(evaluationJob)) {
            String postPattern = dataEntity.getString("postpattern");
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
            if (evaluationJobIsCtr)
                switch (postPattern) {
                    case "0": {
                        DynamicObject stdPosition = dataEntity.getDynamicObject("astposition");
                        if (!HRObjectUtils.isEmpty(stdPosition)) {
                            long stdPositionId = stdPosition.getLong("id");
                            Map<Long, Object> data = IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByStdPositionVersion(Collections.singletonList(Long.valueOf(stdPositionId)), null);
                            Map<String, Object> stdPositionInfo = (Map<String, Object>) data.get(Long.valueOf(stdPositionId));
                            if (stdPositionInfo != null) {
                                Map<String, Object> jobGradeData = (Map<String, Object>) stdPositionInfo.get("jobGradeData");
                                if (jobGradeData != null) {
                                    List<DynamicObject> ranges = (List<DynamicObject>) jobGradeData.get("ranges");
                                    if (CollectionUtils.isNotEmpty(ranges))
                                        ranges.forEach(jobGrade -> jobGradeRangeIds.add(Long.valueOf(jobGrade.getLong("id"))));
                                }
                            }
                        }
                        break;
                    }
                    case "1": {
                        DynamicObject position = dataEntity.getDynamicObject("aposition");
                        if (!HRObjectUtils.isEmpty(position)) {
                            long positionId = position.getLong("id");
                            Map<Long, Object> data = IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByPositionVersion(Collections.singletonList(Long.valueOf(positionId)), null);
                            Map<String, Object> positionInfo = (Map<String, Object>) data.get(Long.valueOf(positionId));
                            if (positionInfo != null) {
                                Map<String, Object> jobGradeData = (Map<String, Object>) positionInfo.get("jobGradeData");
                                if (jobGradeData != null) {
                                    List<DynamicObject> ranges = (List<DynamicObject>) jobGradeData.get("ranges");
                                    if (CollectionUtils.isNotEmpty(ranges))
                                        ranges.forEach(jobGrade -> jobGradeRangeIds.add(Long.valueOf(jobGrade.getLong("id"))));
                                }
                            }
                        }
                        break;
                    }
                }
        } else {
            long jobId = evaluationJob.getLong("id");
            Map<Long, Map<String, Object>> result = JobExternalService.getInstance().getJobGradeRangeByJobId(Collections.singletonList(Long.valueOf(jobId)), new Date());
            Map<String, Object> data = result.get(Long.valueOf(jobId));
            // Each entry is a map whose jobGradeId value is cast straight to Long and added to the
            // grade id list.
            List<Map<String, Object>> jobLevelRange = (List<Map<String, Object>>) data.get("jobGradeRange");
            jobLevelRange.forEach(map -> {
                Long jobLevelId = (Long) map.get("jobGradeId");
                jobGradeRangeIds.add(jobLevelId);
            });
        }
        if (jobGradeRangeIds.size() == 0) {
            DynamicObject jobGradeScm = dataEntity.getDynamicObject("ajobgradescm");
            if (!HRObjectUtils.isEmpty(jobGradeScm)) {
                QFilter qFilter = new QFilter("jobGradeScm", "=", Long.valueOf(jobGradeScm.getLong("id")));
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        } else {
            QFilter qFilter = new QFilter("id", "in", jobGradeRangeIds);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    };
    /**
     * Limits the transfer-in company lookup. With no action on the bill it returns at once, so
     * neither the exclusion nor the permission filter below is added.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> ACOMPANY_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject affaction = (DynamicObject) model.getValue("affaction");
        if (affaction == null)
            return;
        long affactionId = affaction.getLong("id");
        DynamicObject bcompany = (DynamicObject) model.getValue("bcompany");
        // For actions 1060 and 201060 the transfer-out company is removed from the choices.
        // Example: with bcompany id 88 and action 1060 the filter becomes "id != 88"; with any
        // other action, company 88 stays selectable.
        if (null != bcompany && (1060L == affactionId || 201060L == affactionId))
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "!=", Long.valueOf(bcompany.getLong("id"))));
        if ("hdm_infochange".equals(view.getFormShowParameter().getFormId())) {
            String billFormId = ((ListShowParameter) view.getParentView().getFormShowParameter()).getBillFormId();
            addAdminOrgFilter(beforeF7SelectEvent.getCustomQFilters(), "id", billFormId);
        }
    };
    /**
     * A transfer-in department must be chosen first. Without one, a tip asks for the department
     * and the lookup is cancelled. Otherwise the lookup is limited to the standard positions the
     * org service returns for that department, and then to the org-design permission range.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> ASTPOSITION_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject aorgDy = (DynamicObject) model.getValue("aorg");
        if (aorgDy == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择调入部门后再选择调入标准岗位", "TransferBillPropChangedEdit_11", "hr-hdm-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        List<Long> standardPositionIds = new ArrayList<>();
        Map<String, Object> standardPositionByOrg = AdminOrgExternalService.getInstance().queryStandardPositionByOrg(Collections.singletonList(Long.valueOf(aorgDy.getLong("id"))));
        // The response is used only when its code is exactly Integer 200. A Long or String 200
        // fails equals, and then the id list stays empty.
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) standardPositionByOrg.get("data");
            // Each data entry may carry a standardPositions list. Entries whose list is empty are
            // skipped, and the ids of all the others are gathered into one list.
            data.stream().forEach(map -> {
                List<DynamicObject> standardPositions = (List<DynamicObject>) map.get("standardPositions");
                if (!ObjectUtils.isEmpty(standardPositions)) {
                    if (ObjectUtils.isEmpty(standardPositions))
                        return;
                    standardPositions.stream().forEach(standardPosition -> standardPositionIds.add(Long.valueOf(standardPosition.getLong("id"))));
                }
            });
        }
        // The collected ids are matched against boid, not id. If the service call failed, the list
        // is empty and the "in" filter is still added.
        beforeF7SelectEvent.addCustomQFilter(new QFilter("boid", "in", standardPositionIds));
        setOrgdesignRange(beforeF7SelectEvent);
    };
    /**
     * The job lookup gets no field-based filter, only the org-design permission range.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> AJOB_FILTEREVENT = (model, view, beforeF7SelectEvent) -> setOrgdesignRange(beforeF7SelectEvent);
    /**
     * Limits the employee file lookup to the bill's org. With no org chosen it adds nothing.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> ERMANFILE_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org == null)
            return;
        long orgId = org.getLong("id");
        QFilter qFilter = new QFilter("org", "=", Long.valueOf(orgId));
        beforeF7SelectEvent.addCustomQFilter(qFilter);
    };
    /**
     * Adds no filter and only sets the selector's caption from a resource string.
     */
    private static final HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> JOBORG_FILTEREVENT = (model, view, beforeF7SelectEvent) -> {
        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("职位体系管理组织", "", "", new Object[0]));
    };

    static {
        // Keys are the F7 property names reported by the event. A field gets custom behaviour only
        // if it is registered here.
        SERVICE_DISPATCHER.put("aposition", APOSITION_FILTEREVENT);
        SERVICE_DISPATCHER.put("aorg", AORG_FILTEREVENT);
        SERVICE_DISPATCHER.put("abaselocation", ABASELOCATION_FILTEREVENT);
        SERVICE_DISPATCHER.put("ajoblevel", AJOBLEVEL_FILTEREVENT);
        SERVICE_DISPATCHER.put("ajobgrade", AJOBGRADE_FILTEREVENT);
        SERVICE_DISPATCHER.put("acompany", ACOMPANY_FILTEREVENT);
        SERVICE_DISPATCHER.put("astposition", ASTPOSITION_FILTEREVENT);
        SERVICE_DISPATCHER.put("ajob", AJOB_FILTEREVENT);
        SERVICE_DISPATCHER.put("ermanfile", ERMANFILE_FILTEREVENT);
        SERVICE_DISPATCHER.put("ajoborg", JOBORG_FILTEREVENT);
    }

    public static TransferBeforeF7SelectService getInstance() {
        return instance;
    }

    /**
     * Entry point for form plugins. The field is taken from the event's property name, and an
     * unregistered name is silently ignored.
     */
    public void beforeF7SelectEventHandler(IDataModel model, IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        String field = beforeF7SelectEvent.getProperty().getName();
        HdmConsumer<IDataModel, IFormView, BeforeF7SelectEvent> beforeF7SelectEventConsumer = SERVICE_DISPATCHER.get(field);
        if (beforeF7SelectEventConsumer != null) {
            beforeF7SelectEventConsumer.accept(model, view, beforeF7SelectEvent);
        }
    }

    /**
     * Asks the permission service for the current user's orgdesign dimension values on
     * hdm_transferinbill. A full grant leaves the lookup open. A partial grant sets the permitted
     * org ids on the list show parameter, so the event's show parameter must be a
     * ListShowParameter.
     */
    private static void setOrgdesignRange(BeforeF7SelectEvent beforeF7SelectEvent) {
        DimValueResult result = (DimValueResult) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hrcs",
                "IHRCSBizDataPermissionService", "getEntityDimValue"), new Object[] { RequestContext.get().getCurrUserId(), "1WX49GDDDZ0V", "hdm_transferinbill", "47150e89000000ac", "orgdesign" });
        if (result == null) {
            // When the service gives no result, an "id = -1" condition is added so the lookup is
            // not left without a permission limit.
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", Integer.valueOf(-1)));
            return;
        }
        if (!result.isAll()) {
            List<Long> ids = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
            // Each dimension value id is turned into a Long through HRJSONUtils before being
            // handed to setUseOrgIds.
            result.getDimValueIds().forEach(item -> ids.add(HRJSONUtils.getLongValOfCustomParam(item)));
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setUseOrgIds(ids);
        }
    }

    /**
     * Asks the permission service which admin orgs the current user may use on the given bill
     * form. If the user lacks all-org permission, it adds "fieldNmae in permitted orgs" to the
     * given filter list. The list is changed in place, so the caller's event filters grow
     * directly.
     */
    private static void addAdminOrgFilter(List<QFilter> filters, String fieldNmae, String billFormId) {
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", new Object[] { RequestContext.get()
                .getCurrUserId(), "1WX49GDDDZ0V", billFormId, "47150e89000000ac", "aorg" });
        // Logs only when the filters, the bill form id and the result are all present.
        if (filters != null && billFormId != null && result != null)
            LOGGER.info("addAdminOrgFilter filters: {} ,billformId: {} ,result:{}", new Object[] { filters.toString(), billFormId, result
                    .toString() });
        // A null result or a null filter list adds nothing, so the lookup then has no admin-org
        // permission filter.
        if (filters != null && result != null && !result.isHasAllOrgPerm())
            filters.add(new QFilter(fieldNmae, "in", result.getHasPermOrgs()));
    }
}
