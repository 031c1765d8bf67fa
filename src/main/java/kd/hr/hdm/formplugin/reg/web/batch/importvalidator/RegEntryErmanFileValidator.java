/*
 * Checks each imported batch regularization entry against the employee archive it names, fills in
 * fields derived from that archive, and records an error for every rule the entry breaks. The
 * paramMap constructor stores the organization and permission filters and preloads labor relation
 * statuses, regularization categories and archive types into maps keyed by id; the no-arg
 * constructor leaves them empty. validate groups rows by archive id and batch-loads card fields,
 * probation info and the permitted archives. It then walks each row, writing enriched values back
 * into the entry JSON and reporting each failed rule through RegServiceHelper. One row can collect
 * several errors; a missing regularization category ends the remaining checks for that row.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.database.RegCateGoryRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.repository.LaborrelstatusRepository;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

public class RegEntryErmanFileValidator extends AbstractEntryValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(RegEntryErmanFileValidator.class);

    private static final String ZH_CN = "zh_CN";

    private static final String EN_US = "en_US";

    private static final String ZH_TW = "zh_TW";

    /**
     * Archive number to stored archive name for rows already checked. As an instance field it
     * survives between validate calls on the same instance, so a number seen earlier, in this
     * batch or an earlier one, is reported as a duplicate.
     */
    private Map<String, String> existDataMap = new HashMap<>();

    /**
     * Compared with each archive's org_id; it stays 0 when the no-arg constructor is used, so no
     * real org id matches.
     */
    private long org = 0L;

    /**
     * Extra conditions ANDed onto the archive id filter; an archive that fails them counts as
     * outside the user's archive type permission.
     */
    private List<QFilter> filters = new ArrayList<>();

    private Map<Long, DynamicObject> labrelstatusclsMap = new HashMap<>(0);

    private Map<Long, DynamicObject> regcategoryMap = new HashMap<>(0);

    private Map<Long, DynamicObject> erfiletypeMap = new HashMap<>(0);

    public RegEntryErmanFileValidator() {
    }

    /**
     * paramMap must hold "org" as a Long and "filters" as a List of QFilter; a wrong type throws
     * ClassCastException, and a missing org fails when unboxed into the primitive field.
     */
    public RegEntryErmanFileValidator(Map<String, Object> paramMap) {
        org = (Long)paramMap.get("org");
        filters = (List<QFilter>)paramMap.get("filters");
        // 获取所有的用工关系状态
        DynamicObject[] labrelstatuscls = LaborrelstatusRepository.getInstance().queryAll("id, name, labrelstatuscls");
        // Collectors.toMap throws IllegalStateException if two records share an id, so each of
        // these preload maps assumes unique ids.
        labrelstatusclsMap = Arrays.stream(labrelstatuscls).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        // 批量获取所有转正分类
        DynamicObject[] regcategorys = RegCateGoryRepository.getInstance().listRegCateGory("id, group, enable", new QFilter("1", "=", 1));
        // The filter 1 = 1 matches every row, so all categories are loaded, including disabled
        // ones that are rejected later.
        regcategoryMap = Arrays.stream(regcategorys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        // 批量获取所有档案类型
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_erfiletype");
        DynamicObject[] erfiletypes = helper.query("id, erfiletypeassign", new QFilter("1", "=", 1).toArray());
        // Archive types are used only to name the type in the out-of-permission message.
        erfiletypeMap = Arrays.stream(erfiletypes).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // BEFORE role: this check is declared to run ahead of the default entry validation.
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        // Groups rows by archive id so each archive is fetched once, yet every row that names it
        // is still checked.
        Map<Long, List<ImportBillData>> dataMap = new HashMap<>(list.size());
        List<Long> ermanfileIds = new ArrayList<>(list.size());
        List<String> ermanfileNumbers = new ArrayList<>(list.size());
        Set<Long> affactionIds = new HashSet<>(list.size());
        list.forEach(importBillData -> {
            JSONObject entryentity = importBillData.getData().getJSONObject("entryentity");
            // Skips rows that RegEntryMustInputValidator marked as missing required fields; if the
            // key is absent, the row is treated as passed.
            if (entryentity.containsKey("MustInputPass") && !entryentity.getBoolean("MustInputPass")) {
                return;
            }
            affactionIds.add(entryentity.getJSONObject("affaction").getLong("id"));
            JSONObject ermanfile = entryentity.getJSONObject("ermanfile");
            String number = ermanfile.getString("number");
            // Only rows whose archive resolved to an id are validated below; rows with just a
            // number are logged and get no further checks here.
            if (ermanfile.containsKey("id")) {
                Long ermanfileId = ermanfile.getLong("id");
                ermanfileIds.add(ermanfileId);
                List<ImportBillData> importBillDatas = dataMap.getOrDefault(ermanfileId, new ArrayList<>());
                importBillDatas.add(importBillData);
                dataMap.put(ermanfileId, importBillDatas);
            } else {
                ermanfileNumbers.add(number);
            }
        });
        LOGGER.info("cannot find ermanfileNumbers:{}", ermanfileNumbers);
        // 本地缓存所有变动操作可选的用工关系状态
        Map<Long, List<DynamicObject>> laborrelstatusStatusMap = PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(new ArrayList<>(affactionIds));

        // The archives this call returns drive the per-row loop, so rows whose archive is not
        // returned get none of the checks below.
        List<Map<String, Object>> ermanfiles = PersonExternalService.getInstance().invokeGetCardFields(ermanfileIds.stream().distinct().collect(Collectors.toList()));
        List<Long> employeeIds = ermanfiles.stream().map(map -> {
            Long employeeId = (Long)map.get("employee_id");
            return employeeId;
        }).distinct().collect(Collectors.toList());
        List<Map<String, Object>> trialperiods = IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);
        // 构造employee和转正主表信息map
        Map<Long, Map<String, Object>> trialperiodMap = trialperiods.stream().collect(Collectors.toMap(map -> (Long)map.get("employee"), Function.identity()));

        HRBaseServiceHelper ermanfileHelper = new HRBaseServiceHelper("hspm_ermanfile");
        // Permitted archives are those that match both the requested ids and the injected filters;
        // an id missing from this result triggers the archive type error.
        QFilter qf = new QFilter("id", "in", ermanfileIds);
        filters.forEach(filter -> qf.and(filter));
        DynamicObject[] permErmanfiles = ermanfileHelper.queryOriginalArray("id", qf.toArray());
        Set<Long> filterErmanfiles = Arrays.stream(permErmanfiles).map(file -> file.getLong("id")).collect(Collectors.toSet());
        // 分别设置其它必填验证的字段
        ermanfiles.forEach(map -> {
            Long ermanfileId = (Long)map.get("id");
            String ermanfileNameInDb = (String)map.get("name");
            String number = (String)map.get("number");
            List<ImportBillData> importBillDatas = dataMap.get(ermanfileId);
            importBillDatas.forEach(importBillData -> {
                JSONObject data = importBillData.getData().getJSONObject("entryentity");
                JSONObject ermanfile = data.getJSONObject("ermanfile");
                Long employeeId = (Long)map.get("employee_id");
                // An employee with no probation record gets an empty map, so preregulardate,
                // probation and regstatus read as null.
                Map<String, Object> trialperiod = trialperiodMap.getOrDefault(employeeId, new HashMap<>());
                Date preregulardate = (Date)trialperiod.get("preregulardate");
                ermanfile.put("person_id", map.get("person_id"));
                ermanfile.put("employee_id", map.get("employee_id"));
                ermanfile.put("depemp_id", map.get("depemp_id"));
                ermanfile.put("cmpemp_id", map.get("cmpemp_id"));
                ermanfile.put("preregulardate", preregulardate);
                ermanfile.put("ermanfileNameInDb", ermanfileNameInDb);
                // The expected regularization date defaults from the probation record's planned
                // date.
                data.put("preactualdate", preregulardate);
                data.put("bcompany", genJsonObject((Long)map.get("company_id")));
                data.put("badminorg", genJsonObject((Long)map.get("adminorg_id")));
                data.put("bposition", genJsonObject((Long)map.get("position_id")));
                data.put("standardpost", genJsonObject((Long)map.get("stdposition_id")));
                data.put("bjob", genJsonObject((Long)map.get("job_id")));
                data.put("probation", trialperiod.get("probation"));
                // The text is the probation value followed by the unit's display name, and is
                // empty when probation is null.
                data.put("probationtext", trialperiod.get("probation") == null ? "" : trialperiod.get("probation")
                    + RegDateUnitEnum.getName((String)trialperiod.get("probationunit")));
                data.put("probationunit", RegDateUnitEnum.getName((String)trialperiod.get("probationunit")));
                data.put("bemployee", genJsonObject((Long)map.get("employee_id")));
                data.put("person", genJsonObject((Long)map.get("person_id")));

                // 需要校验导入数据中的人员和档案是否匹配, 比如有一个档案编号匹配到人员A, 但是导入数据中填写了工号和姓名的被转正人员不是人员A
                String inputName = ermanfile.getString("name");
                // A mismatch is reported only when both names are non-empty; a blank input name is
                // not compared.
                if (StringUtils.isNotEmpty(ermanfileNameInDb) && StringUtils.isNotEmpty(inputName) && !ermanfileNameInDb.equals(inputName)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog, ResManager.loadKDString("请检查该员工的工号、姓名是否正确。", "RegEntryErmanFileValidator_0", "hr-hdm-formplugin"));
                }
                // 当前员工的用工关系状态是否为试用期
                long laborrelstatusId = (Long)map.get("laborrelstatus_id");
                DynamicObject laborrelstatus = labrelstatusclsMap.get(laborrelstatusId);
                // Statuses missing from the preloaded map skip this check. Known statuses fail
                // unless their class is the probation class.
                if (laborrelstatus != null && laborrelstatus.getDynamicObject("labrelstatuscls").getLong("id") != LabRelConstants.PROBATION) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("当前员工的用工关系状态为“%s”，请修改。", "RegEntryErmanFileValidator_2", "hr-hdm-formplugin", laborrelstatus.getString("name")));
                }
                long orgId = (Long)map.get("org_id");
                // Every row whose archive belongs to a different organization than the one passed
                // in is rejected.
                if (org != orgId) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("待转正员工不在人事管理组织的管理权限范围内，请修改。", "RegEntryErmanFileValidator_1", "hr-hdm-formplugin"));
                }
                // 当前人员档案类型是否在权限内
                long filetypeId = (Long)map.get("filetype_id");
                // The error message names the archive's type assignment, taken from the preloaded
                // archive type map.
                if (!filterErmanfiles.contains(ermanfileId)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("当前员工的档案类型归属为“%s”。", "RegEntryErmanFileValidator_3", "hr-hdm-formplugin", erfiletypeMap.get(filetypeId).getString("erfiletypeassign.name")));
                }
                // 转正意见不为空时应该只能填写同意转正或者不同意转正
                long regcommentId = 0L;
                if (data.getJSONObject("regcomment").containsKey("id")) {
                    regcommentId = data.getJSONObject("regcomment").getLong("id");
                }
                // Only ids 1010 and 1020 are accepted. The effective date, post-status and
                // date-order checks below apply only when the id is 1010.
                if (1010L != regcommentId && 1020L != regcommentId) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("转正意见只能填写：同意转正、不同意转正。", "RegEntryErmanFileValidator_4", "hr-hdm-formplugin"));
                }
                // 转正意见为同意转正时， 实际转正日期必填
                Date effectdate = null;
                // A NumberFormatException from reading the date is logged and, for an agree comment,
                // reported as a missing date; effectdate then stays null and the later date checks are skipped.
                try {
                    effectdate = data.getDate("effectdate");
                    if (1010L == regcommentId && effectdate == null) {
                        RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("转正意见为同意转正，实际转正日期必须填写。", "RegEntryErmanFileValidator_5", "hr-hdm-formplugin"));
                    }
                } catch (NumberFormatException numberFormatException) {
                    LOGGER.error("effectdate parse error:", numberFormatException);
                    if (1010L == regcommentId) {
                        RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("转正意见为同意转正，实际转正日期必须填写。", "RegEntryErmanFileValidator_5", "hr-hdm-formplugin"));
                    }
                }

                // 如果转正意见为同意转正，转正后用工关系状态必填
                JSONObject afterlaborrelstatus = data.getJSONObject("laborrelstatus");
                // The post-regularization status is required only for comment 1010, and it is
                // validated against the change action only when it is filled.
                if (1010L == regcommentId && afterlaborrelstatus == null) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("转正意见为同意转正，转正后用工关系状态必须填写。", "RegEntryErmanFileValidator_15", "hr-hdm-formplugin"));
                } else if (1010L == regcommentId && afterlaborrelstatus != null) {
                    // 如果转正意见为同意转正，且转正后用工关系状态已填写时，校验所填转正后用工关系的有效性
                    Long affactionId = data.getJSONObject("affaction").getLong("id");
                    // A null or 0 change action id leaves the filled status unchecked.
                    if (affactionId == null || affactionId == 0L) {
                        // 如果变动操作为空，则不需要判断用工关系的有效性
                    } else {
                        List<DynamicObject> laborrelstatusDys = laborrelstatusStatusMap.getOrDefault(affactionId, new ArrayList<>(0));
                        Set<Long> laborrelstatusStatuses = laborrelstatusDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                        // A change action with no allowed statuses rejects any filled status,
                        // because the set is empty.
                        if (laborrelstatusStatuses == null || laborrelstatusStatuses.isEmpty()
                            || !laborrelstatusStatuses.contains(afterlaborrelstatus.getLong("id"))) {
                            RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                                ResManager.loadKDString("转正后用工关系状态填写有误, 请修改。", "RegEntryErmanFileValidator_16", "hr-hdm-formplugin"));
                        }
                    }
                }

                // 设置原入职日期
                Date startdate = (Date)map.get("startdate");
                // The hire date is copied into the entry whether or not any check fails.
                data.put("entrydate", startdate);
                // 实际转正日期不得早于入职日期
                if (1010L == regcommentId && effectdate != null && effectdate.before(startdate)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("实际转正日期不得早于入职日期%s，请修改。", "RegEntryErmanFileValidator_6", "hr-hdm-formplugin",
                            DateUtils.dateToString(startdate, DatePattern.YYYY_MM_DD)));
                }

                // 是否允许员工可见流程为布尔值
                Object isviewflow = data.get("isviewflow");
                // The value must already be parsed as a Boolean; a String such as "true" or any
                // other type fails.
                if (!(isviewflow instanceof Boolean)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("是否允许员工可见流程只能填写：是、否。", "RegEntryErmanFileValidator_11", "hr-hdm-formplugin"));
                }

                // 分类为提前转正的话，实际转正日期必须早于预转正日期
                long regcategoryId = data.getJSONObject("regcategory").getLongValue("id");
                // getLongValue yields 0 when no id is present. Returning from the lambda ends
                // checks only for this row. The enable, group, postpone, status and duplicate
                // checks are skipped, and the number is not recorded in existDataMap.
                if (regcategoryId == 0L) {
                    // 如果转正分类为空的话则不需要其他验证了
                    return;
                }
                // For an in-advance category with comment 1010, the effective date must be
                // strictly before the planned date; an equal or later date fails.
                if (effectdate != null && preregulardate != null
                    && 1010L == regcommentId
                    && regcategoryId == RegCategoryEnum.INADVANCE.getId()
                    && (effectdate.after(preregulardate) || effectdate.getTime() == preregulardate.getTime())) {

                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("转正分类为“提前转正”，实际转正日期必须早于预转正日期%s，请修改。", "RegEntryErmanFileValidator_7", "hr-hdm-formplugin",
                            DateUtils.dateToString(preregulardate, DatePattern.YYYY_MM_DD)));
                }

                // 转正分类需要启用
                DynamicObject regcategory = regcategoryMap.get(regcategoryId);
                // A category whose enable value is "0" is rejected; one not in the preloaded map
                // skips this check.
                if (regcategory != null && "0".equals(regcategory.getString("enable"))) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("转正分类“%s”已禁用，请修改。", "RegEntryErmanFileValidator_8", "hr-hdm-formplugin", regcategory.getString("name")));
                }
                // 转正分类对应的转正意见应该相同
                DynamicObject group = regcategory.getDynamicObject("group");
                // The category's group id must equal the comment id, e.g. a category grouped under
                // 1020 with comment 1010 is rejected.
                if (group.getLong("id") != regcommentId) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        String.format(ResManager.loadKDString("转正分类“%1$s”对应的转正意见应为“%2$s”，请修改。", "RegEntryErmanFileValidator_9", "hr-hdm-formplugin", 
                            new Object[0]), regcategory.getString("name"), group.getString("name")));
                }

                // 批量转正申请暂不支持延期转正
                if (regcategoryId == RegCategoryEnum.POSTPHONE.getId()) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("检测到转正分类为“延期转正”，批量转正申请暂不支持延期转正，请修改。", "RegEntryErmanFileValidator_10", "hr-hdm-formplugin"));
                }

                // 转正状态只能为待转正
                Object regstatus = trialperiod.get("regstatus");
                // A null or empty regstatus passes; any other value except "1010" fails.
                if (Objects.nonNull(regstatus) && StringUtils.isNotEmpty((String)regstatus) && !"1010".equals((String)regstatus)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("只可为待转正员工发起转正申请。", "RegEntryErmanFileValidator_14", "hr-hdm-formplugin"));
                }

                // The first row with a number is recorded; each later row with the same number is
                // flagged, and the message shows the stored name.
                if (existDataMap.containsKey(number)) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                        String.format(ResManager.loadKDString("当前模版中待转正人员存在重复数据： %1$s%2$s，请检查。", "RegEntryErmanFileValidator_13", "hr-hdm-formplugin",
                            new Object[0]), number, ermanfileNameInDb));
                } else {
                    existDataMap.put(number, ermanfileNameInDb);
                }
            });
        });
    }

    /**
     * Wraps an id as a {"id": ...} object, the shape that the entry's reference fields use.
     */
    private JSONObject genJsonObject(Long id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return jsonObject;
    }
}
