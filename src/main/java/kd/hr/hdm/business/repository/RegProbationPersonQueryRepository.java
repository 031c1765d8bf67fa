/*
 * Builds filters and counts for probation-person lists and workbench cards over
 * hdm_probationquery. The filters cover organization scope, people in ask or exam, and people due
 * for regularization. Scope comes either from ids the parent view stores in its page cache as JSON
 * arrays, or from the permission service called through HRMServiceHelper for the current user.
 * Each filter builder takes an optional extra QFilter that is ANDed in when not null, and the
 * count methods run that filter and return the number of ids.
 */
package kd.hr.hdm.business.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 试用期人员查询
 */
public final class RegProbationPersonQueryRepository {

    /**
     * 转正已结束的转正状态：已转正、转正终止（其余的未转正，空的为待转正）
     */
    public static final List<String> REG_ENDED_STATUS = Arrays.asList(RegBusinessStatusEnum.ALREADY_REGED.getCode(),
        RegBusinessStatusEnum.REJECT_REG.getCode());

    /**
     * 问询、考评进行中（1020）或已完成（1030）
     */
    private static final List<String> STARTED_STATUS = Arrays.asList("1020", "1030");

    /**
     * 试用期人员管理的查询权限项
     */
    private static final String PERM_ITEM = "47150e89000000ac";

    /**
     * Used both for the helper and as the entity passed to the permission service, so lists and
     * permission scope refer to the same entity.
     */
    private static final String ENTITY = "hdm_probationquery";

    private static final RegProbationPersonQueryRepository INSTANCE = new RegProbationPersonQueryRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

    private RegProbationPersonQueryRepository() {
    }

    public static RegProbationPersonQueryRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 多选基础资料过滤列的默认值：所传的ID（JSON 数组的文本）；无时不设
     */
    public void setMulBaseDataDefaultFilter(FilterColumn filterColumn, String entity, String idsJson) {
        // Null or blank text leaves the column's default values untouched.
        if (HRStringUtils.isBlank(idsJson)) {
            return;
        }
        filterColumn.setDefaultValues(new ArrayList<>(parseIds(idsJson)));
    }

    /**
     * 当前用户有权的组织；有全部组织的权限时为 null
     */
    public QFilter getOrgPermissionFilter(String field) {
        return permissionFilter(field, "org");
    }

    /**
     * 当前用户有权的行政组织；有全部行政组织的权限时为 null
     */
    public QFilter getAdminOrgPermissionFilter(String field) {
        return permissionFilter(field, "adminorg");
    }

    private QFilter permissionFilter(String field, String dimension) {
        // Sends the current user, "hdm", ENTITY, PERM_ITEM and the dimension, so the org and
        // admin-org filters share one call path and differ only in "org" or "adminorg".
        AuthorizedOrgResult orgs = (AuthorizedOrgResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
            "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7",
            new Object[] {RequestContext.get().getCurrUserId(), "hdm", ENTITY, PERM_ITEM, dimension});
        // null means no restriction, so callers must check for null before combining with and().
        return orgs.isHasAllOrgPerm() ? null : new QFilter(field, "in", orgs.getHasPermOrgs());
    }

    /**
     * 工作台卡片的范围：工作台（父页面）所选的组织与所属行政组织；未选的为当前用户有权的范围；无限制时为 null
     */
    public QFilter getOrgAndAffiliateAdminOrgFilter(IFormView view, String adminOrgField, String orgField) {
        // Selections come from the parent view's page cache under "borg" and "baffiliateadminorg".
        IPageCache pageCache = view.getParentView().getPageCache();
        QFilter orgFilter = scopeFilter(pageCache.get("borg"), orgField, getOrgPermissionFilter(orgField));
        QFilter adminOrgFilter = scopeFilter(pageCache.get("baffiliateadminorg"), adminOrgField,
            getAdminOrgPermissionFilter(adminOrgField));
        // Both null gives null, one null gives the other, and otherwise the two are ANDed. A user
        // who picked orgs, left admin orgs empty and holds all admin-org permission gets only the
        // org filter.
        return orgFilter == null ? adminOrgFilter : adminOrgFilter == null ? orgFilter : orgFilter.and(adminOrgFilter);
    }

    /**
     * A non-blank selection gives an in filter on the selected ids. Otherwise the permission
     * filter is returned, which may be null.
     */
    private QFilter scopeFilter(String idsJson, String field, QFilter permissionFilter) {
        if (HRStringUtils.isBlank(idsJson)) {
            return permissionFilter;
        }
        return new QFilter(field, "in", parseIds(idsJson));
    }

    /**
     * ID 的 JSON 数组（文本或数字）
     */
    private static List<Long> parseIds(String idsJson) {
        // Each element is turned into text and then into a Long, so [1,2] and ["1","2"] both
        // parse; a non-numeric element throws NumberFormatException.
        return JSON.parseArray(idsJson).stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
    }

    /**
     * 在问询（问询中或已完成）且尚未转正的人员，并上所给条件
     */
    public QFilter getRegAskQFilters(QFilter filter) {
        return startedFilter("hrpi_trialperiod.askstatus", filter);
    }

    /**
     * 在考评（考评中或已完成）且尚未转正的人员，并上所给条件
     */
    public QFilter getRegExamQFilters(QFilter filter) {
        return startedFilter("hrpi_trialperiod.examstatus", filter);
    }

    private QFilter startedFilter(String statusField, QFilter filter) {
        // Requires the status field to be "1020" or "1030" and regstatus to be outside
        // REG_ENDED_STATUS, then ANDs the extra filter when present.
        QFilter startedFilter = new QFilter(statusField, "in", STARTED_STATUS).and(notRegedFilter());
        return filter == null ? startedFilter : startedFilter.and(filter);
    }

    private QFilter notRegedFilter() {
        return new QFilter("hrpi_trialperiod.regstatus", "not in", REG_ENDED_STATUS);
    }

    /**
     * 预计转正日期已到（不晚于今天）仍未转正的人员，并上所给条件
     */
    public QFilter getDueRegQFilters(QFilter filter) {
        Date today = RegCommonUtil.getNowDate();
        // Any preregulardate on or before today's value matches, so people whose date passed long
        // ago still count while they have not finished.
        QFilter dueFilter = new QFilter("hrpi_trialperiod.preregulardate", "<=", today).and(notRegedFilter());
        return filter == null ? dueFilter : dueFilter.and(filter);
    }

    public int regAskCount(QFilter filter) {
        return count(getRegAskQFilters(filter));
    }

    public int regExamCount(QFilter filter) {
        return count(getRegExamQFilters(filter));
    }

    public int dueRgeCount(QFilter filter) {
        return count(getDueRegQFilters(filter));
    }

    private int count(QFilter filter) {
        // Loads every matching id and returns the array length, so the cost grows with the number
        // of matches.
        return helper.query("id", new QFilter[] {filter}).length;
    }

    /**
     * 试用期人员（档案）ID -> 试用期人员
     */
    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] fields) {
        // "id" is prepended to the selected fields so each row can be keyed by it.
        return Arrays.stream(helper.query("id," + String.join(",", fields), new QFilter[] {
            new QFilter("id", "in", ids)})).collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
    }
}
