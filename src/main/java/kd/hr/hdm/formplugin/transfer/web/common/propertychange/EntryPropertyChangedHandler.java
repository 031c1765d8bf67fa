/*
 * Routes a change to a cell on the transfer bill's entry to a handler chosen by field name, and
 * provides the shared helpers those handlers use to fill in related fields. The public
 * propertyChange reads the change event and looks up a handler through getHandLer. It then calls
 * that handler's protected propertyChange overload, which returns a consumer that runs with the
 * view, model and row index. The helpers, such as setSuperior, setAcompany, setEnable and the
 * position helpers, are built the same way, as lambdas taking view, model and row. setPositionJob
 * and setStPositionJob both end in jobEmptyHandle, which also fills the job-grade and job-level
 * scheme fields when evaluation-job control is on.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hbpm.IHBPMService;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPropertyChangeValidatorServiceImpl;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AEvaluationJobHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AJobGradeScmHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AJobHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AJobLevelScmHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AJobOrgHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AbaseLocationHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AcompanyHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AcounytryHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AffactionHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AorgHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.ApoistionHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AppDispatchNumHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.ArealitysuperiorHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.AstpositionHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.BPostpartternHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.ErmanFileHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.PersonFieldHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.PersongroupfieldHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.PlandateHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.PostpatternHandler;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.TransferdateHandler;

/**
 * 调动单分录单元格值变化处理器
 */
public class EntryPropertyChangedHandler {

    /**
     * Shared singleton returned by getInstance. The getHandLer lambda it carries keeps no per-call
     * state, so one instance serves every form.
     */
    private static final EntryPropertyChangedHandler entryPropertyChangedHandler = new EntryPropertyChangedHandler();

    /**
     * Used to record lookups of positions or standard positions that come back without data.
     */
    private static final Log LOGGER = LogFactory.getLog(EntryPropertyChangedHandler.class);

    /**
     * 设置可用的字段项
     */
    private static final String[] enableFields = {"acompany", "aposition", "aorg", "astposition", "abaselocation",
        "transferreason", "plandate", "description", "persongrouppanelap", "amanagescope", "postpattern",
        "workingplan", "affaction", "ajoborg"};

    /**
     * 筛选具体字段变化的handler
     */
    private Function<String, EntryPropertyChangedHandler> getHandLer = (propertyName) -> {
        // Each handled field name maps to its handler's singleton. Any other name returns null,
        // and the caller then does nothing, so a new field only takes effect once it gets a case
        // here.
        switch (propertyName) {
            case "personfield":
                return PersonFieldHandler.getInstance();
            case "ermanfile":
                return ErmanFileHandler.getInstance();
            case "abaselocation":
                return AbaseLocationHandler.getInstance();
            case "acountry":
                return AcounytryHandler.getInstance();
            case "acompany":
                return AcompanyHandler.getInstance();
            case "aposition":
                return ApoistionHandler.getInstance();
            case "aorg":
                return AorgHandler.getInstance();
            case "astposition":
                return AstpositionHandler.getInstance();
            case "plandate":
                return PlandateHandler.getInstance();
            case "transferdate":
                return TransferdateHandler.getInstance();
            case "postpattern":
                return PostpatternHandler.getInstance();
            case "arealitysuperior":
                return ArealitysuperiorHandler.getInstance();
            case "affaction":
                return AffactionHandler.getInstance();
            case "aevaluationjob":
                return AEvaluationJobHandler.getInstance();
            case "ajobgradescm":
                return AJobGradeScmHandler.getInstance();
            case "ajoblevelscm":
                return AJobLevelScmHandler.getInstance();
            case "ajoborg":
                return AJobOrgHandler.getInstance();
            case "bpostpattern":
                return BPostpartternHandler.getInstance();
            case "ajob":
                return AJobHandler.getInstance();
            case "appdispatchnum":
                return AppDispatchNumHandler.getInstance();
            case "persongroupfield":
                return PersongroupfieldHandler.getInstance();
            default:
                return null;
        }
    };

    /**
     * Always returns the same instance created at class load.
     */
    public static EntryPropertyChangedHandler getInstance() {
        return entryPropertyChangedHandler;
    }

    /**
     * Returns a deferred action instead of acting at once, so the caller chooses when to run it
     * against a view and model. Only the first entry of the change set is read, and its row index
     * is the row that all later steps write to.
     */
    public BiConsumer<IFormView, IDataModel> propertyChange(final PropertyChangedArgs e) {

        return ((view, model) -> {
            final ChangeData changeData = e.getChangeSet()[0];
            final int rowIndex = changeData.getRowIndex();

            final Object newValue = changeData.getNewValue();
            final String propertyName = e.getProperty().getName();
            // The handler is looked up by the changed property's name. If the name has no case in
            // the switch, the lookup gives null.
            final EntryPropertyChangedHandler handler = getHandLer.apply(propertyName);

            if (handler == null) {
                return;
            }
            // Two steps happen here: the handler's two-argument overload builds a consumer bound
            // to the new value and field name, and that consumer is then run on the current view,
            // model and row.
            handler.propertyChange(newValue, propertyName).accept(view, model, rowIndex);
        });
    }

    /**
     * 各个具体字段单元值变化的实现
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(final Object newValue,
        final String propertyName) {
        // 基类方法由子类去覆写
        return null;
    }

    /**
     * 设置直接上级
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setSuperior() {
        // Works out the direct superiors from the whole bill through invokeGetSuperiorByRule. The
        // resulting id list is turned into an array and written to arealitysuperior on the given
        // row.
        return ((view, model, rowIndex) -> {
            // 获取对应的上级
            DynamicObject data = model.getDataEntity();
            final List<Long> superiorPersonIdList = ITransferBillService.getInstance().invokeGetSuperiorByRule(data);
            Object[] objects = superiorPersonIdList.toArray();
            model.setValue("arealitysuperior", objects, rowIndex);
        });
    }

    /**
     * 设置任职公司
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setAcompany(final Object aCompany) {

        // acompany is set first, then the affaction id is read, using 0 when it is empty. The
        // validator's isCompanyRemained is then given the field names bcompany and acompany and
        // that id. Only when it answers true is the same company copied to arealitycompany, and
        // also to aplancompany if whetherWritrePlan allows plan fields. The panel refresh and form
        // action run in every case.
        return (view, model, rowIndex) -> {
            model.setValue("acompany", aCompany, rowIndex);
            final DynamicObject affactionDy = (DynamicObject)model.getValue("affaction", rowIndex);
            long affactionId = affactionDy == null ? 0L : affactionDy.getLong("id");
            final TransferPropertyChangeValidatorServiceImpl transferValidatorService =
                (TransferPropertyChangeValidatorServiceImpl)ITransferPropertyChangeValidatorService.getInstance();
            final Boolean isCompanyBoolean = transferValidatorService
                .isCompanyRemained("bcompany", "acompany", affactionId).apply(view, model, rowIndex);
            if (isCompanyBoolean) {
                model.setValue("arealitycompany", aCompany, rowIndex);
                if (whetherWritrePlan().apply(view, model, rowIndex)) {
                    model.setValue("aplancompany", aCompany, rowIndex);
                }
            }
            // Refreshes the transferouteditpanel container and sends the view's queued actions, so
            // the values written above reach the client.
            view.updateView("transferouteditpanel");
            view.sendFormAction(view);
        };

    }

    /**
     * 获取菜单标识
     */
    protected HdmFunction<IFormView, IDataModel, Integer, String> getMenuFlag() {

        // The menuflag custom parameter from the show parameter takes priority. Only when it is
        // empty does TransferCommonUtil.getMenuflagStr supply a value. whetherWritrePlan compares
        // the result with "out".
        return (view, model, rowIndex) -> {
            FormShowParameter param = view.getFormShowParameter();
            Map<String, Object> customParams = param.getCustomParams();
            String menuflag = (String)customParams.get("menuflag");
            if (ObjectUtils.isEmpty(menuflag)) {
                menuflag = TransferCommonUtil.getMenuflagStr(view);
            }
            return menuflag;
        };
    }

    /**
     * 设置字段可编辑
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setEnable() {
        // A row index other than -1 or 0 counts as an edit to a single entry cell, and only the
        // listed enableFields on that row are enabled. Both -1 and 0 take the whole-batch branch,
        // which enables the fields for all rows and then works out the job-evaluation fields. For
        // example, rowIndex 3 enables the fields on row 3 alone and skips all grade and level
        // logic.
        return (view, model, rowIndex) -> {
            // 分录单元格值变化时
            if (rowIndex != -1 && rowIndex != 0) {
                view.setEnable(Boolean.TRUE, rowIndex, EntryPropertyChangedHandler.enableFields);
            }
            // 全批
            else {
                view.setEnable(Boolean.TRUE, EntryPropertyChangedHandler.enableFields);
                // 限制字段处理
                if (null != model.getValue("ajoborg")) {
                    // This check, and the aevaluationjob and ajobgradescm/ajoblevelscm lookups
                    // further down, call getValue without a row index. The affaction and ajoborg
                    // values read just below pass rowIndex.
                    view.setEnable(Boolean.TRUE, "ajoborg", "aevaluationjob");
                }
                Object value = model.getValue("affaction", rowIndex);
                Object ajobOrg = model.getValue("ajoborg", rowIndex);
                // When an evaluation job is chosen, its grade and level schemes are looked up with
                // today's date. A non-zero scheme id locks the scheme field and leaves the
                // matching grade or level field open. A null or 0 id locks both. For example,
                // jobGradeScmId 0 disables ajobgradescm and ajobgrade.
                if (null != model.getValue("aevaluationjob")) {
                    DynamicObject evaluationJob = (DynamicObject)model.getValue("aevaluationjob");
                    long jobId = evaluationJob.getLong("id");
                    List<Long> jobIds = Collections.singletonList(jobId);
                    JobExternalService jobExternalService = JobExternalService.getInstance();

                    Map<Long, Map<String, Object>> gradeResult = jobExternalService.getJobGradeRangeByJobId(jobIds, new Date());
                    Map<String, Object> gradeInfoMap = gradeResult.get(jobId);
                    Object gradeScmId = gradeInfoMap.get("jobGradeScmId");

                    Map<Long, Map<String, Object>> levelResult = jobExternalService.getJobLevelRangeByJobId(jobIds, new Date());
                    Map<String, Object> levelInfoMap = levelResult.get(jobId);
                    Object levelScmId = levelInfoMap.get("jobLevelScmId");

                    // The scheme id is cast to Long before it is compared with 0, so the service
                    // result is expected to hold a Long here.
                    if (gradeScmId != null && (Long)gradeScmId != 0L){
                        view.setEnable(Boolean.FALSE, "ajobgradescm");
                        view.setEnable(Boolean.TRUE, "ajobgrade");
                    }else {
                        view.setEnable(Boolean.FALSE, "ajobgradescm", "ajobgrade");
                    }

                    if (levelScmId != null && (Long)levelScmId != 0L){
                        view.setEnable(Boolean.FALSE, "ajoblevelscm");
                        view.setEnable(Boolean.TRUE, "ajoblevel");
                    }else {
                        view.setEnable(Boolean.FALSE, "ajoblevelscm", "ajoblevel");
                    }
                } else {
                    // With no evaluation job chosen, fields open up step by step. ajoborg enables
                    // both scheme fields, and a grade or level field opens only when its scheme,
                    // affaction and ajoborg are all filled. For example, with ajoborg and
                    // ajobgradescm set but affaction empty, the schemes are enabled but ajobgrade
                    // stays as it was.
                    if (null != ajobOrg) {// 激活 任职经理人职等/等级
                        view.setEnable(Boolean.TRUE, "ajobgradescm", "ajoblevelscm");
                    }
                    if (null != model.getValue("ajobgradescm") && null != value && null != ajobOrg) {// 激活 任职经理人职等
                        view.setEnable(Boolean.TRUE, "ajobgrade");
                    }
                    if (null != model.getValue("ajoblevelscm") && null != value && null != ajobOrg) {// 激活 任职经理人等级
                        view.setEnable(Boolean.TRUE, "ajoblevel");
                    }

                }
            }
        };
    }

    /**
     * 是否能编辑工作计划
     */
    protected HdmFunction<IFormView, IDataModel, Integer, Boolean> whetherWritrePlan() {
        // Answers true only when all four conditions hold: the transfer status is not "4", the row
        // is -1 or 0, the menu flag is "out", and the originator is "1". Any exception, such as a
        // failed cast or an error from getMenuFlag, gives false. For example, a status of "4"
        // always gives false.
        return (view, model, rowIndex) -> {
            try {
                final String menuFlag = getMenuFlag().apply(view, model, rowIndex);
                final String originator = (String)model.getValue("originator", rowIndex);
                final String transferStatus = (String)model.getValue("transferstatus", rowIndex);
                // 可以编辑的状态
                if (!"4".equals(transferStatus) && (-1 == rowIndex || 0 == rowIndex) && "out".equals(menuFlag)
                    && "1".equals(originator)) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
                return Boolean.FALSE;
            }

        };
    }

    /**
     * 根据标准岗位~清空或者设置对应的任职资格
     * 
     * @param stdField
     *            标准岗位字段
     * @param stdJobField
     *            标准岗位任职资格字段
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setStPositionJob(final String stdField,
        final String stdJobField) {

        // An empty standard position clears and hides the job field. When evaluation-job control
        // is on, it also clears ajoborg, without a row index, and makes it editable. Otherwise the
        // standard position is queried by its id, and the job.id of the first returned record goes
        // to jobEmptyHandle.
        return (view, model, rowIndex) -> {

            DynamicObject stdPosition = (DynamicObject)model.getValue(stdField, rowIndex);

            // 标准岗位字段为空 — 》标准岗位任职资格不显示
            if (HRObjectUtils.isEmpty(stdPosition)) {
                model.setValue(stdJobField, null, rowIndex);
                view.setVisible(Boolean.FALSE, stdJobField);
                boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
                if (evaluationJobIsCtr) {
                    model.setValue("ajoborg", null);
                    view.setEnable(Boolean.TRUE, "ajoborg");
                }
            } else {
                long stdPositionId = stdPosition.getLong("id");

                // 请求对应标准岗位
                Map<String, Object> stdPositionResult = AdminOrgExternalService.getInstance()
                    .invokeQueryStandardPosition(Collections.singletonList(stdPositionId));
                Object stdPositionData = stdPositionResult.get("data");
                // A missing data entry hides the job field but leaves its current value, and stops
                // before jobEmptyHandle runs.
                if (null == stdPositionData) {
                    view.setVisible(Boolean.FALSE, stdJobField);
                    LOGGER.warn("stdPositionData is null stdPositionId:{}", stdPositionId);

                    return;
                }
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> stdPositionList = (List<Map<String, Object>>)stdPositionData;
                // Only one id was queried, so the first record is taken as its result.
                final Map<String, Object> stdPositionMap = stdPositionList.get(0);
                final Long jobId = (Long)stdPositionMap.get("job.id");
                jobEmptyHandle(view, model, stdPosition, jobId, stdJobField, rowIndex);
            }

        };

    }

    /**
     * 根据岗位，清空或者设置对应的任职资格
     * 
     * @param field
     *            岗位
     * @param jobField
     *            岗位任职资格
     */
    protected HdmConsumer<IFormView, IDataModel, Integer> setPositionJob(final String field, final String jobField) {

        // Same flow as setStPositionJob, except the lookup is the position's history as of today.
        // The path runs from the data map to its hisdata list, then to the first record's job
        // value. A missing level at either step hides the job field and returns early.
        return (view, model, rowIndex) -> {

            DynamicObject position = (DynamicObject)model.getValue(field, rowIndex);

            // 岗位字段为空-任职资格不显示
            if (HRObjectUtils.isEmpty(position)) {
                model.setValue(jobField, null, rowIndex);
                view.setVisible(Boolean.FALSE, jobField);
                boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
                if (evaluationJobIsCtr) {
                    model.setValue("ajoborg", null);
                    view.setEnable(Boolean.TRUE, "ajoborg");
                }

            } else {

                long positionId = position.getLong("id");
                // 根据岗位请求岗位历史
                Map<String, Object> positionHisMap = AdminOrgExternalService.getInstance()
                    .invokeQueryPositionHis(Collections.singletonList(positionId), new Date());
                // Logs the full history response, which helps when the nested data is missing.
                LOGGER.info("invokeQueryPositionHis result:{}", positionHisMap);
                @SuppressWarnings("unchecked")
                Map<String, List<Map<String, Object>>> positionHisData =
                    (Map<String, List<Map<String, Object>>>)positionHisMap.get("data");
                // 获取岗位失败 -- 隐藏
                if (null == positionHisData) {
                    LOGGER.warn("positionHisData is null ");
                    view.setVisible(Boolean.FALSE, jobField);

                    return;
                }
                final List<Map<String, Object>> hisData = positionHisData.get("hisdata");
                // 获取岗位失败 -- 隐藏
                if (null == hisData) {
                    LOGGER.warn("hisData is null ");
                    view.setVisible(Boolean.FALSE, jobField);

                    return;
                }
                // Only the first history record is used for the job.
                final Map<String, Object> positionMap = hisData.get(0);

                final Long job = (Long)positionMap.get("job");

                jobEmptyHandle(view, model, position, job, jobField, rowIndex);

            }

        };

    }

    /**
     * A non-null, non-zero jobId is written to the job field and shown. A null or 0 id hides and
     * clears the field. If evaluation-job control is also on, ajoborg is cleared and enabled. The
     * grade and level schemes are then fetched for the position or standard position, chosen by
     * postpattern.
     */
    @SuppressWarnings("unchecked")
    private void jobEmptyHandle(IFormView view, IDataModel model, DynamicObject dy, Long jobId, String jobField,
                                Integer rowIndex) {
        long dyId = dy.getLong("id");
        if (null != jobId && 0L != jobId) {
            model.setValue(jobField, jobId, rowIndex);
            view.setVisible(Boolean.TRUE, jobField);
        } else {
            view.setVisible(Boolean.FALSE, jobField);
            model.setValue(jobField, null, rowIndex);
            // 任职资格为空时，若启用评估任职资格管控，则按岗位/标准岗位带出任职经理人职等、职级方案
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getEvaluationJobIsCtr();
            if (evaluationJobIsCtr) {
                model.setValue("ajoborg", null);
                view.setEnable(Boolean.TRUE, "ajoborg");
                String postPattern = (String)model.getValue("postpattern", rowIndex);

                Map<Long, Object> data;
                // postpattern "1" queries by position version and "0" by standard position
                // version. Any other value, including empty, returns with ajoborg already cleared
                // and no schemes set. Both queries take the single id of dy and null as the second
                // argument.
                if(HRStringUtils.equals(postPattern, "1")){
                    data =
                            IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByPositionVersion(Collections.singletonList(dyId), null);
                } else if(HRStringUtils.equals(postPattern, "0")){
                    data =
                            IHBPMService.getInstance().queryJobLevelGradeRangeAndScmByStdPositionVersion(Collections.singletonList(dyId), null);
                } else {
                    return;
                }
                if (data != null) {
                    // The result is keyed by the same id that was queried. A missing entry leaves
                    // the scheme fields untouched.
                    final Map<String, Object> map = (Map<String, Object>)data.get(dyId);
                    if (null != map) {
                        final Map<String, Object> jobGradeData = (Map<String, Object>)map.get("jobGradeData");
                        if (null != jobGradeData) {
                            Long jobGradeScmId = (Long)jobGradeData.get("id");
                            // Each scheme found also sets ajoborg to the org of dy. For example,
                            // if only jobLevelData is present with id 7, then ajoborg becomes that
                            // org, ajoblevelscm becomes 7, and ajobgradescm is not changed.
                            model.setValue("ajoborg", dy.get("org"), rowIndex);
                            model.setValue("ajobgradescm", jobGradeScmId, rowIndex);
                        }
                        final Map<String, Object> jobLevelData = (Map<String, Object>)map.get("jobLevelData");
                        if (null != jobLevelData) {
                            Long jobLevelScmId = (Long)jobLevelData.get("id");
                            model.setValue("ajoborg", dy.get("org"), rowIndex);
                            model.setValue("ajoblevelscm", jobLevelScmId, rowIndex);

                        }
                        // Once either scheme has been derived, ajoborg, aevaluationjob and both
                        // scheme fields are locked, so the values filled in from the position
                        // cannot be edited by hand.
                        if (null != jobGradeData || null != jobLevelData) {
                            view.setEnable(Boolean.FALSE, "ajoborg", "aevaluationjob", "ajobgradescm", "ajoblevelscm");
                        }
                    }
                }
            }
        }
    }
}
