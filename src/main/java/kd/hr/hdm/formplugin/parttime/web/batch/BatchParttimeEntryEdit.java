/*
 * Drives the entry grid of a batch part-time application bill: it narrows F7 lookups per row,
 * keeps each row's dependent fields in step when one field changes, and switches which of the
 * position, standard position and job lookups is editable. propertyChanged sends each change to
 * one handler per field, using the row of the first change record, and several handlers end in
 * setAdminOrgAndSuperior, which recomputes the row's superiors. The page cache carries state
 * between events: the org design id list stored after binding, the cached enableSihc flag and the
 * pending appointment record id. For that record, confirmCallBack reads the row and id back out of
 * the callback id.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.common.SihcConfigUtil;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.service.impl.helper.DirectLeaderHelper;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * @Description 批量兼职申请单分录编辑插件 - 前端
 */
public class BatchParttimeEntryEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(BatchParttimeEntryEdit.class);

    private static final String HRCS = "hrcs";
    private static final String IHRCS_PERM_SERVICE = "IHRCSBizDataPermissionService";
    /**
     * Field keys shared by the switch cases; EFFECTDATE is also the row field read by
     * getEffectdate and the custom parameter key passed to lookup forms.
     */
    private static final String AADMINORG = "aadminorg";
    private static final String EFFECTDATE = "effectdate";

    /**
     * Routes the F7 opening of five row lookups into beforeF7Select. Each control must exist on
     * the form, because the lookup result is used without a null check.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit aadminorg = this.getView().getControl("aadminorg");
        aadminorg.addBeforeF7SelectListener(this);
        BasedataEdit positionF7 = this.getView().getControl("aposition");
        positionF7.addBeforeF7SelectListener(this);
        BasedataEdit stdPositionF7 = this.getView().getControl("astdposition");
        stdPositionF7.addBeforeF7SelectListener(this);
        BasedataEdit hisJob = this.getView().getControl("bjob");
        hisJob.addBeforeF7SelectListener(this);
        BasedataEdit affaction = this.getView().getControl("affaction");
        affaction.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The grid's field edits are collected here so the parttimestatus column can be shown or
        // hidden below.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 根据兼任任职类型的值控制职位、标准岗位和岗位字段的可编辑状态
        if (!entryentity.isEmpty()) {
            // Each loaded row gets its editable lookup from its stored part-time position type, so
            // a reopened bill shows the same locks as a row being edited.
            for (int rowIndex = 0; rowIndex < entryentity.size(); ++rowIndex) {
                String apositiontype = entryentity.get(rowIndex).getString("apositiontype");
                setPostionStdPositionAndJobEnable(apositiontype, rowIndex);
            }
        }

        // visible is true only outside ADDNEW and EDIT. For example, a new bill gives false and
        // the part-time status column stays hidden.
        boolean visible = !status.equals(OperationStatus.ADDNEW) && !status.equals(OperationStatus.EDIT);
        // 如果不是新增或编辑状态，显示兼职状态
        for (FieldEdit fieldEdit : fieldEdits) {
            String fieldKey = fieldEdit.getFieldKey();
            if (fieldKey.equals("parttimestatus")) {
                fieldEdit.setVisible("parttimestatus", visible);
            }
        }

        // Fetches the org design ids for the current user from the external admin org service,
        // passing the bill form key and the fixed identifiers as they stand. The ids are cached as
        // JSON under orgDesignIdList for later events on the same page.
        List<Long> orgDesignIdList = IParttimeAdminOrgExternalService.getInstance()
                .invokeGetEntityDimValue(new Object[]{RequestContext.get().getCurrUserId(), "1WX49GDDDZ0V", "hdm_batchparttime", "47150e89000000ac", "orgdesign"});
        this.getPageCache().put("orgDesignIdList", SerializationUtils.toJsonString(orgDesignIdList));
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // On a web-API bill view, a true IGNORE_RELOADDATAMODEL context variable suppresses all
        // row syncing; a missing variable counts as false.
        if (this.getView() instanceof BillViewForWebApi) {
            Boolean IGNORE_RELOADDATAMODEL = (Boolean) Optional.ofNullable(this.getModel().getContextVariable("IGNORE_RELOADDATAMODEL")).orElse(Boolean.FALSE);
            if (IGNORE_RELOADDATAMODEL) {
                return;
            }
        }
        String propertyName = args.getProperty().getName();
        ChangeData[] changeDataArray = args.getChangeSet();
        // Only the first change record is used, so a change reaching several rows is synced for
        // the first row only.
        ChangeData changeData = changeDataArray[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // A negative row index or an empty grid returns before get(rowIndex) could fail.
        if (dynamicObjectCollection.isEmpty() || rowIndex < 0) {
            return;
        }
        DynamicObject entryDy = dynamicObjectCollection.get(rowIndex);
        switch (propertyName) {
            case "aadminorg":
                dealAadminorgChange(changeData, rowIndex, entryDy);
                break;
            case "apositiontype":
                clearAndSetPostionStdPositionAndJob(changeData, rowIndex, entryDy);
                break;
            case "aposition":
                dealPositionChange(entryDy, changeData, rowIndex);
                break;
            case "astdposition":
                dealStdPositionChange(changeData, rowIndex);
                break;
            case EFFECTDATE:
                changeVersionApositionAndJobValue(rowIndex, entryDy);
                break;
            case "appdispatchnum":
                changeAppDispatchNum(rowIndex, entryDy);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Narrows each lookup before its list opens by adding to the event's custom filter list.
        // The aadminorg case falls through to default and adds nothing.
        String key = evt.getProperty().getName();
        switch (key) {
            case "aposition":
                int rowIndex = evt.getRow();
                DynamicObject dynamicObject = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex);
                Date effectdate = getEffectdate(dynamicObject);
                long adminorg = dynamicObject.getLong("aadminorg.boid");
                String positiontype = dynamicObject.getString("positiontype");
                DynamicObject primaryPosition = dynamicObject.getDynamicObject("position");
                List<QFilter> customQFilters = evt.getCustomQFilters();
                // Keeps only positions under the row's part-time org, matched on boid. A value of
                // 0 means no org is chosen, and no org filter is added.
                if (adminorg > 0L) {
                    customQFilters.add(new QFilter("adminorg", "=", adminorg));
                }
                // When the main assignment is position-based, the main position is excluded so the
                // part-time position cannot repeat it.
                if (primaryPosition != null && PosTypeEnum.POS.getCode().equals(positiontype)) {
                    customQFilters.add(new QFilter("boid", "!=", primaryPosition.getLong("boid")));
                }
                // Version window: a version is listed only if bsed <= effect date <= bsled. For
                // example, a version with bsed on day 10 and bsled on day 20 is listed for any
                // effect date from day 10 to day 20, both ends included.
                customQFilters.add(new QFilter("bsed", "<=", effectdate));
                customQFilters.add(new QFilter("bsled", ">=", effectdate));
                // The effect date used for filtering is also handed to the lookup form as a custom
                // parameter.
                evt.getFormShowParameter().getCustomParams().put(EFFECTDATE, effectdate);
                break;
            case "bjob":
                setHrJobFilter(evt);
                break;
            case "astdposition":
                setStdPostionFilter(evt);
                break;
            case "affaction":
                // Tells the lookup form, as "1" or "0", whether the new change action template is
                // in use. The action list is limited to the ids returned for the part-time bill
                // business key.
                boolean isnewchgaction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_parttime_hpfs_new");
                List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_parttime_hpfs_new", "hdm_parttimeapplybill");
                evt.getFormShowParameter().setCustomParam("businessvalue", isnewchgaction ? "1" : "0");
                evt.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
                break;
            case AADMINORG:
            default:
                break;
        }
    }

    /**
     * @Description 兼任行政组织改变后，处理其他相关数据
     */
    private void dealAadminorgChange(ChangeData changeData, int rowIndex, DynamicObject entryDy) {
        // Clearing the org clears the company and, for a position-type row, also the position and
        // job.
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        // 任职类型
        String partApositiontype = entryDy.getString("apositiontype");
        if (newValue == null) {
            this.getModel().setValue("acompany", null, rowIndex);
            if (PosTypeEnum.POS.getCode().equals(partApositiontype)) {
                this.getModel().setValue("aposition", null, rowIndex);
                this.getModel().setValue("bjob", null, rowIndex);
            }
        } else {
            DynamicObject company = newValue.getDynamicObject("company");
            // 兼任任职组织的公司
            this.getModel().setValue("acompany", company, rowIndex);
            // 主任职的任职类型
            String mainPositiontype = entryDy.getString("positiontype");
            // If both the main and part-time assignments are job-type, the new org equals the main
            // org and the part-time job equals the main job, the job is cleared so the row cannot
            // duplicate the main duty. The else branch does the same for standard positions.
            if (PosTypeEnum.JOB.getCode().equals(partApositiontype) && PosTypeEnum.JOB.getCode().equals(mainPositiontype) && newValue.getLong("boid") == entryDy.getLong("adminorg.boid") && entryDy.getLong("bjob.boid") == entryDy.getLong("job.boid")) {
                this.getModel().setValue("bjob", null, rowIndex);
            } else {
                if (PosTypeEnum.STD_POS.getCode().equals(partApositiontype) && PosTypeEnum.STD_POS.getCode().equals(mainPositiontype) && newValue.getLong("boid") == entryDy.getLong("adminorg.boid") && entryDy.getLong("astdposition.boid") == entryDy.getLong("stdposition.boid")) {
                    this.getModel().setValue("astdposition", null, rowIndex);
                }
            }
            // Standard-position rows recompute superiors at once. Rows that are neither
            // standard-position nor position type get their superior cleared, and position rows
            // keep theirs here.
            if (PosTypeEnum.STD_POS.getCode().equals(partApositiontype)) {
                setAdminOrgAndSuperior(entryDy, rowIndex);
            } else {
                if (!PosTypeEnum.POS.getCode().equals(partApositiontype)) {
                    this.getModel().setValue("asuperior", null, rowIndex);
                }
            }
            // 如果兼任职位组织不一致，清空职位
            if (entryDy.getDynamicObject("aposition") != null && entryDy.getLong("aposition.adminorg.id") != newValue.getLong("id")) {
                this.getModel().setValue("aposition", null, rowIndex);
            }
        }
    }

    /**
     * @Description 兼任标准岗位过滤
     */
    private void setStdPostionFilter(BeforeF7SelectEvent evt) {
        // Reads the row the lookup was opened from; evt.getRow() must be a valid index into the
        // entry grid.
        DynamicObject entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(evt.getRow());
        Date effectdate = getEffectdate(entry);
        List<QFilter> customQFilters = evt.getCustomQFilters();
        String positiontype = entry.getString("positiontype");
        // The main standard position is excluded only when the main assignment is
        // standard-position-based and the part-time org boid equals the main org boid.
        if (PosTypeEnum.STD_POS.getCode().equals(positiontype)) {
            long partAdminorg = entry.getLong("aadminorg.boid");
            long mainAdminorg = entry.getLong("adminorg.boid");
            DynamicObject mainStdPosition = entry.getDynamicObject("stdposition");
            if (partAdminorg == mainAdminorg && mainStdPosition != null) {
                customQFilters.add(new QFilter("boid", "!=", mainStdPosition.getLong("boid")));
            }
        }
        // Same inclusive bsed/bsled window as the position lookup.
        customQFilters.add(new QFilter("bsed", "<=", effectdate));
        customQFilters.add(new QFilter("bsled", ">=", effectdate));
        evt.getFormShowParameter().getCustomParams().put(EFFECTDATE, effectdate);
    }

    /**
     * @Description  获取生效日期，如果没有就取当前日期
     */
    private Date getEffectdate(DynamicObject entry) {
        // Falls back to the current moment, so a lookup opened before an effect date is entered
        // lists versions valid now.
        Date effectdate = entry.getDate(EFFECTDATE);
        if (effectdate == null) {
            effectdate = new Date();
        }
        return effectdate;
    }

    /**
     * @Description 兼任岗位过滤
     */
    private void setHrJobFilter(BeforeF7SelectEvent evt) {
        DynamicObject entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(evt.getRow());
        Date effectdate = getEffectdate(entry);
        long partAdminorg = entry.getLong("aadminorg.boid");
        String positiontype = entry.getString("positiontype");
        DynamicObject job = entry.getDynamicObject("job");
        List<QFilter> customQFilters = evt.getCustomQFilters();
        // The main job is excluded only when the main assignment is job-based and both orgs share
        // a boid. The date window below applies in every case.
        if (PosTypeEnum.JOB.getCode().equals(positiontype)) {
            long mainAdminorg = entry.getLong("adminorg.boid");
            if (partAdminorg == mainAdminorg && job != null) {
                customQFilters.add(new QFilter("boid", "!=", job.getLong("boid")));
            }
        }
        customQFilters.add(new QFilter("bsed", "<=", effectdate));
        customQFilters.add(new QFilter("bsled", ">=", effectdate));
        evt.getFormShowParameter().getCustomParams().put(EFFECTDATE, effectdate);
    }

    /**
     * @Description 设置 兼任职位、兼任标准岗位 和 兼任岗位 的可编辑状态
     */
    private void setPostionStdPositionAndJobEnable(String apositiontype, int rowIndex) {
        // Exactly one lookup stays editable per code: "1" keeps aposition, "0" keeps astdposition
        // and "2" keeps bjob. Any other code leaves enable states untouched. apositiontype must
        // not be null, since equals is called on it, and the codes must match the branches in
        // clearAndSetPostionStdPositionAndJob.
        if (apositiontype.equals("1")) {
            this.getView().setEnable(false, rowIndex, new String[]{"astdposition", "bjob"});
            this.getView().setEnable(true, rowIndex, new String[]{"aposition"});
        } else if (apositiontype.equals("0")) {
            this.getView().setEnable(false, rowIndex, new String[]{"aposition", "bjob"});
            this.getView().setEnable(true, rowIndex, new String[]{"astdposition"});
        } else if (apositiontype.equals("2")) {
            this.getView().setEnable(false, rowIndex, new String[]{"aposition", "astdposition"});
            this.getView().setEnable(true, rowIndex, new String[]{"bjob"});
        }
    }

    /**
     * @Description 根据生效日期的改变 动态的获取 兼任职位、兼任标准岗位 和 兼任岗位 的版本
     */
    private void changeVersionApositionAndJobValue(int rowIndex, DynamicObject entryDy) {
        // Reads the field directly rather than through getEffectdate, so a cleared effect date
        // skips both the version swap and the start-date checks.
        Date effectdate = entryDy.getDate("effectdate");
        // 生效日期为空
        if (effectdate == null) {
            return;
        }
        DynamicObject aposition = entryDy.getDynamicObject("aposition");
        DynamicObject astdposition = entryDy.getDynamicObject("astdposition");
        DynamicObject bjob = entryDy.getDynamicObject("bjob");
        String partApositiontype = entryDy.getString("apositiontype");
        // For a position row whose current version does not cover the new date, the service
        // returns the position version under vid and its job version under jobVid, and both are
        // written back. Standard-position rows work the same way, while job rows only swap the job
        // version.
        if (PosTypeEnum.POS.getCode().equals(partApositiontype) && checkParam(aposition, effectdate)) {
            Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfPosition(aposition.getLong("boid"), effectdate);
            this.getModel().setValue("aposition", map.get("vid"), rowIndex);
            this.getModel().setValue("bjob", map.get("jobVid"), rowIndex);
        } else if (PosTypeEnum.STD_POS.getCode().equals(partApositiontype) && checkParam(astdposition, effectdate)) {
            Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfStdPosition(astdposition.getLong("boid"), effectdate);
            this.getModel().setValue("astdposition", map.get("vid"), rowIndex);
            this.getModel().setValue("bjob", map.get("jobVid"), rowIndex);
        } else if (PosTypeEnum.JOB.getCode().equals(partApositiontype) && checkParam(bjob, effectdate)) {
            Map<String, Long> hisJobMap = IParttimeBillService.getInstance().getNewHisJob(bjob.getLong("boid"), effectdate);
            this.getModel().setValue("bjob", hisJobMap.get("jobVid"), rowIndex);
        }
        // A missing start date is filled from the employee's employment relation. It is written
        // onto entryDy directly, not through the model.
        Date startdate = entryDy.getDate("startdate");
        if (startdate == null) {
            long employeeId = entryDy.getLong("partperson.employee.id");
            Map<String, Object> empentrel = IParttimePersonService.getInstance().getEmpentrel(employeeId);
            if (empentrel != null) {
                startdate = (Date) empentrel.get("startdate");
                entryDy.set("startdate", startdate);
            }
        }
        // Today is truncated to the date so that a time of day does not affect the comparison
        // below.
        Date now = HRDateTimeUtils.truncateDate(new Date());
        // An effect date before the employment start is an error; otherwise, an effect date before
        // today only gives a tip. For example, start on day 5 and effect on day 3 shows the error,
        // while start on day 1, effect on day 3 and today on day 10 shows the tip.
        if (HRDateTimeUtils.dayAfter(startdate, effectdate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("兼职开始日期不能早于用工开始日期({0})", "BatchParttimeEntryEdit_0", "hr-hdm-formplugin",
                    new Object[]{HRDateTimeUtils.format(startdate, "yyyy-MM-dd")}));
        } else if (HRDateTimeUtils.dayAfter(now, effectdate)) {
            this.getView().showTipNotification(ResManager.loadKDString("兼职开始日期早于当前日期，请再次确认", "ParttimeApplyBillEdit_1", "hr-hdm-formplugin", new Object[0]));
        }
    }

    /**
     * @Description 判断生效日期是否不在参数的版本有效期（开始日期至结束日期）内
     */
    private boolean checkParam(DynamicObject aposition, Date effectdate) {
        // Returns true only when the version must be replaced. A null object returns false, and a
        // date on bsed, on bsled or strictly between them keeps the version. For example, with
        // bsed on day 1 and bsled on day 31, an effect date on day 31 gives false and day 32 gives
        // true. Both bounds must be present.
        if (aposition == null) {
            return false;
        }
        if (DateUtils.isSameDay(effectdate, aposition.getDate("bsed")) || DateUtils.isSameDay(effectdate, aposition.getDate("bsled")) || (effectdate.after(aposition.getDate("bsed")) && effectdate.before(aposition.getDate("bsled")))) {
            return false;
        }
        return true;
    }

    /**
     * @Description 任职类型改变以后 清空 兼任职位、兼任标准岗位 和 兼任岗位 然后动态的设置可编辑状态
     */
    private void clearAndSetPostionStdPositionAndJob(ChangeData changeData, int rowIndex, DynamicObject entryDy) {
        String oldValue = (String) changeData.getOldValue();
        String apositiontype = (String) changeData.getNewValue();
        // An unchanged type, nulls included, returns without touching the row.
        if (HRStringUtils.equals(oldValue, apositiontype)) {
            return;
        }
        // 如果兼任任职类型改变，则上级任职人置为空
        this.getModel().setValue("asuperior", null, rowIndex);
        // Same code-to-field mapping as setPostionStdPositionAndJobEnable, but the two fields
        // being locked are also cleared, so no value of another type stays on the row.
        if (apositiontype.equals("1")) {
            this.getModel().setValue("astdposition", null, rowIndex);
            this.getModel().setValue("bjob", null, rowIndex);
            this.getView().setEnable(false, rowIndex, new String[]{"astdposition", "bjob"});
            this.getView().setEnable(true, rowIndex, new String[]{"aposition"});
        } else if (apositiontype.equals("0")) {
            this.getModel().setValue("aposition", null, rowIndex);
            this.getModel().setValue("bjob", null, rowIndex);
            this.getView().setEnable(false, rowIndex, new String[]{"aposition", "bjob"});
            this.getView().setEnable(true, rowIndex, new String[]{"astdposition"});
        } else if (apositiontype.equals("2")) {
            this.getModel().setValue("aposition", null, rowIndex);
            this.getModel().setValue("astdposition", null, rowIndex);
            this.getView().setEnable(false, rowIndex, new String[]{"aposition", "astdposition"});
            this.getView().setEnable(true, rowIndex, new String[]{"bjob"});
        }
        // Superiors are recomputed from what remains on the row; failures there are logged, not
        // thrown.
        setAdminOrgAndSuperior(entryDy, rowIndex);
    }

    /**
     * @Description 当兼任职位改变以后 动态赋值兼任任职组织 和 兼任岗位
     */
    private void dealPositionChange(DynamicObject entryDy, ChangeData changeData, int rowIndex) {
        // Stops on no-op changes, and on a cleared position after checkPropetyValueChange has
        // already cleared the job.
        if (checkPropetyValueChange(changeData, rowIndex)) {
            return;
        }
        // 兼任任职组织为空，则根据兼任职位 带出兼任任职组织
        if (entryDy.getDynamicObject("aadminorg") == null) {
            DynamicObject aadminorg = entryDy.getDynamicObject("aposition.adminorg");
            this.getModel().setValue("aadminorg", aadminorg, rowIndex);
        }
        Date effectdate = getEffectdate(entryDy);
        DynamicObject apositionNewValue = (DynamicObject) changeData.getNewValue();
        // The job version is looked up by the new position's boid at the row's effect date, which
        // is today when unset.
        Map<String, Long> map = IParttimeBillService.getInstance().getJobHisOfPosition(apositionNewValue.getLong("boid"), effectdate);
        // 职位改变，带出职位对应的兼任岗位版本
        this.getModel().setValue("bjob", map.get("jobVid"), rowIndex);
        setAdminOrgAndSuperior(entryDy, rowIndex);
    }

    /**
     * Links the row to an appointment/removal record found by the typed dispatch number and the
     * part-time person's employee; a blank number removes the link.
     */
    private void changeAppDispatchNum(int rowIndex, DynamicObject entryDy) {
        // 任免文号
        String appDispatchNum = entryDy.getString("appdispatchnum");
        if (HRStringUtils.isBlank(appDispatchNum)) {
            this.getModel().setValue("appremoverel_id", null, rowIndex);
            return;
        }
        // The enableSihc flag comes from SihcConfigUtil once per page and is cached as "true" or
        // "false" text; a blank cache entry means it has not been looked up yet.
        IPageCache pageCache = this.getView().getPageCache();
        String enableSihc = pageCache.get("enableSihc");
        if (HRStringUtils.isBlank(enableSihc)) {
            enableSihc = SihcConfigUtil.enableSihc().toString();
            pageCache.put("enableSihc", enableSihc);
        }
        // 若未启用SIHC单据,不进行任免文号校验
        if (Boolean.TRUE.toString().equals(enableSihc)) {
            // 员工
            long employeeId = entryDy.getLong("partperson.employee_id");
            // 根据文号和员工id定位具体的任免人员信息
            DynamicObject appointRemoveRelObj = ITransferBillApplicationService
                .getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
            // If no record is found, the current link stays unchanged.
            if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                long appRemRelId = appointRemoveRelObj.getLong("id");
                // 需要确认任免文书时弹窗确认，否则直接关联
                if (ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten()) {
                    this.getPageCache().put("appremoverel", String.valueOf(appRemRelId));
                    String tipContent = ParttimeServiceHelper.getAppDispatchNumChangeTip(appointRemoveRelObj, entryDy);
                    String callBackId = HRStringUtils.format("{}_{}_{}", "appdispatchnum", rowIndex, appRemRelId);
                    ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(callBackId, this);
                    this.getView().showConfirm(tipContent, MessageBoxOptions.OKCancel, confirmCallBack);
                } else {
                    this.getModel().setValue("appremoverel_id", appRemRelId, rowIndex);
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Handles only ids starting with appdispatchnum. After splitting on underscores, index 1
        // is the row and index 2 is the record id, which matches the format built in
        // changeAppDispatchNum.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (HRStringUtils.startsWithIgnoreCase(callBackId, "appdispatchnum")) {
            String[] callBackIdArr = callBackId.split("_");
            int rowIndex = Integer.parseInt(callBackIdArr[1]);
            long appRemRelId = Long.parseLong(callBackIdArr[2]);
            // Yes links the record; any other result, Cancel included, clears the appremoverel
            // field on that row.
            if (result.equals(MessageBoxResult.Yes)) {
                this.getModel().setValue("appremoverel_id", appRemRelId, rowIndex);
            } else {
                this.getModel().setValue("appremoverel", null, rowIndex);
            }
        }
    }

    /**
     * @Description 当兼任标准岗位改变以后，自动带出兼任岗位
     */
    private void dealStdPositionChange(ChangeData changeData, int rowIndex) {
        if (checkPropetyValueChange(changeData, rowIndex)) {
            return;
        }
        // The job is cleared, then set to the new standard position's job id. Unlike a position
        // change, no version lookup by effect date is done here.
        this.getModel().setValue("bjob", null, rowIndex);
        long jobId = ((DynamicObject) changeData.getNewValue()).getLong("job.id");
        this.getModel().setValue("bjob", jobId, rowIndex);
    }

    /**
     * Shared by the position and standard-position handlers; true tells the caller to stop. That
     * happens when both values are null, when the same instance is on both sides, or when the
     * value was cleared, in which case the job is cleared as well. Only a non-null new value that
     * is a different instance gives false.
     */
    private boolean checkPropetyValueChange(ChangeData changeData, int rowIndex) {
        DynamicObject stdPositionOldValue = (DynamicObject) changeData.getOldValue();
        DynamicObject stdPpositionNewValue = (DynamicObject) changeData.getNewValue();
        if (stdPositionOldValue == null && stdPpositionNewValue == null) {
            return true;
        }
        if (stdPositionOldValue != null && stdPpositionNewValue != null && stdPositionOldValue == stdPpositionNewValue) {
            return true;
        }
        if (stdPpositionNewValue == null) {
            this.getModel().setValue("bjob", null, rowIndex);
            return true;
        }
        return false;
    }

    /**
     * @Description 根据兼任任职组织和兼任基本信息 获取上级任职人
     */
    private void setAdminOrgAndSuperior(DynamicObject entryDy, int rowIndex) {
        // Any failure in this method is logged, and the row keeps its previous superior.
        try {
            DynamicObject positionObject = entryDy.getDynamicObject("aposition");
            if (Objects.nonNull(positionObject)) {
                // The work role follows the row's position whenever one is set.
                Long roleId = positionObject.getLong("workrole.id");
                this.getModel().setValue("aworkrole", roleId, rowIndex);
            }

            // A freshly generated hrpi_person id is the key that links this single row to its
            // entry in the service's id-keyed result.
            long dummyId = ORM.create().genLongId("hrpi_person");
            Map<DynamicObject, Long> dynVsIdMap = Maps.newLinkedHashMapWithExpectedSize(1);
            dynVsIdMap.put(entryDy, dummyId);
            List<Map<String, Object>> infInParamList = DirectLeaderHelper.buildParamMap(new DynamicObject[]{entryDy}, dynVsIdMap);
            Map<Long, List<Map<String, Object>>> idVsLeaderListMap = IParttimeBillService.getInstance().getLeaderByRuleFromHRPI(infInParamList);
            // A missing key yields an empty list, which leaves asuperior unchanged.
            List<Map<String, Object>> leaderList = idVsLeaderListMap.getOrDefault(dummyId, Lists.newArrayListWithExpectedSize(0));
            if (leaderList.size() > 0) {
                // Entries without person.id are dropped, and the remaining ids are set as one
                // array on asuperior.
                List<Long> personIdList = leaderList.stream().filter(map -> Objects.nonNull(map.get("person.id"))).map(map -> (Long) map.get("person.id")).collect(Collectors.toList());
                Object[] objects = personIdList.toArray();
                LOGGER.info("leaderList: {}", objects);
                this.getModel().setValue("asuperior", objects, rowIndex);
            }
        } catch (Exception exception) {
            LOGGER.error("获取直接上级失败：", exception);
        }
    }

    /**
     * @Description 根据兼任任职组织获取主管
     */
    private void setAdminOrgLeader(DynamicObject adminOrg, int rowIndex) {
        // Sets the superiors to the chargers of the given org, looked up by its id; a null org
        // does nothing.
        if (adminOrg == null) {
            return;
        }
        List<Long> orgChargers = IParttimeBillService.getInstance().getOrgChargers(Collections.singletonList(adminOrg.getLong("id")));
        Object[] objects = orgChargers.toArray();
        this.getModel().setValue("asuperior", objects, rowIndex);
    }

}
