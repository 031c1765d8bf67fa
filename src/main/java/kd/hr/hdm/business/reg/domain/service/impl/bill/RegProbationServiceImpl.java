/*
 * Implements the probation postponement rules. It writes the ask result and remark onto bills,
 * derives the postponed regularization date and the extended probation length, and checks that the
 * postponed date stays within six months of entry. It also lists missing required fields and maps
 * bill status for display. batchValidateProbationPostponeByRuleEngine reuses
 * getPostponeInfoOfEdit, so both derive the postponed date the same way. Bills are only changed in
 * memory, and nothing is saved here.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;

/**
 * 试用期（缓聘）服务实现
 */
public class RegProbationServiceImpl implements IRegProbationService {

    /**
     * 法定的试用期上限（月）
     */
    private static final int MAX_PROBATION_MONTHS = 6;

    /**
     * Shared instance behind IRegProbationService.getInstance; the class has no instance fields.
     */
    public static final RegProbationServiceImpl INSTANCE = new RegProbationServiceImpl();

    @Override
    public void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source) {
        // A null source leaves the bills untouched; otherwise every bill gets the same result code
        // from the source.
        if (source == null) {
            return;
        }
        for (DynamicObject regBill : regBills) {
            regBill.set("postponeaskresult", source.getResult().getCode());
        }
    }

    @Override
    public void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source) {
        if (source == null) {
            return;
        }
        // The resource key is built from the enum constant name, with the source's remark text as
        // default, so each source has its own key.
        String remark = ResManager.loadKDString(source.getRemark(), "RegProbationServiceImpl_" + source.name(),
                "hr-hdm-business");
        for (DynamicObject regBill : regBills) {
            regBill.set("probationremark", remark);
        }
    }

    @Override
    public Map<String, Object> getPostponeInfoOfEdit(DynamicObject regBill) {
        Map<String, Object> info = new HashMap<>(4);
        RegDateUnitEnum postponeUnit = RegDateUnitEnum.of(regBill.getString("postponeprobationunit"));
        Date preActualDate = regBill.getDate("preactualdate");
        // An unknown unit code, a missing postponement length or a missing planned date gives an
        // empty map, and callers then find no postponedate.
        if (postponeUnit == null || regBill.get("postponeprobation") == null || preActualDate == null) {
            return info;
        }
        int postpone = regBill.getInt("postponeprobation");
        Calendar postponeDate = Calendar.getInstance();
        postponeDate.setTime(preActualDate);
        postponeDate.add(postponeUnit.getCalendarField(), postpone);
        info.put("postponedate", postponeDate.getTime());
        // 延期单位与试用期单位相同时相加，否则以入职日期至延期后转正日期的天数计
        RegDateUnitEnum unit = postponeUnit;
        // With matching units, probation 3 plus postponement 2 gives 5; if units differ but
        // entrydate is empty, the plain sum is still used and labelled with the postponement unit.
        long probationEx = regBill.getInt("probation") + postpone;
        if (!postponeUnit.getCode().equals(regBill.getString("probationunit")) && regBill.getDate("entrydate") != null) {
            unit = RegDateUnitEnum.DAY;
            // The millisecond gap is converted by toDays, which drops any partial day.
            probationEx = TimeUnit.MILLISECONDS.toDays(postponeDate.getTimeInMillis() - regBill.getDate("entrydate").getTime());
        }
        info.put("probationex", (int) probationEx);
        info.put("probationunitex", unit.getCode());
        // The view string is the number followed by the unit's display name, e.g. 5 then the month
        // name.
        info.put("probationexview", probationEx + RegDateUnitEnum.getName(unit.getCode()));
        return info;
    }

    @Override
    public Map<Long, DataValidate<DynamicObject>> batchValidateProbationPostponeByRuleEngine(List<DynamicObject> regBills,
        String eventSource, boolean fromPage) {
        // Every bill gets an entry keyed by id, whether it fails or not; a later bill with the
        // same id replaces the earlier one.
        Map<Long, DataValidate<DynamicObject>> validates = new HashMap<>(regBills.size());
        for (DynamicObject regBill : regBills) {
            DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(regBill);
            // Without a postponed date or an entry date no check is made, and the bill passes.
            Date postponeDate = (Date) getPostponeInfoOfEdit(regBill).get("postponedate");
            Date entryDate = regBill.getDate("entrydate");
            if (postponeDate != null && entryDate != null) {
                Calendar limit = Calendar.getInstance();
                limit.setTime(entryDate);
                // The limit is entry date plus six months; a postponed date exactly on it passes,
                // one a day later fails.
                limit.add(Calendar.MONTH, MAX_PROBATION_MONTHS);
                if (postponeDate.after(limit.getTime())) {
                    ValidateContext context = dataValidate.getValidatorContext();
                    context.setResult(ValidateRangeEnum.VALIDATE_ERROR, "title", ResManager.loadKDString(
                        "延期后的试用期超过法定上限", "RegProbationServiceImpl_0", "hr-hdm-business"));
                    context.setResult(ValidateRangeEnum.VALIDATE_ERROR, "content", ResManager.loadKDString(
                        "试用期（含延期）不得超过%s个月，请调整延期时长。", "RegProbationServiceImpl_1", "hr-hdm-business",
                        MAX_PROBATION_MONTHS));
                }
            }
            validates.put(regBill.getLong("id"), dataValidate);
        }
        return validates;
    }

    @Override
    public Map<String, Object> getPostponeInfoOfView(DynamicObject regBill) {
        Map<String, Object> info = new HashMap<>(2);
        if (regBill.get("postponeprobation") != null) {
            info.put("postponeprobationview", regBill.getInt("postponeprobation")
                + RegDateUnitEnum.getName(regBill.getString("postponeprobationunit")));
        }
        if (regBill.get("probationex") != null) {
            info.put("probationexview", regBill.getInt("probationex")
                + RegDateUnitEnum.getName(regBill.getString("probationunitex")));
        }
        return info;
    }

    @Override
    public String getMustInputErrorMsg(DynamicObject regBill) {
        List<String> missing = new ArrayList<>();
        // Each pair is a field name and the label reported when it is empty; the label is loaded
        // by a resource key built from the field name.
        String[][] required = {{"ermanfile", "转正人员"}, {"regcomment", "转正意见"}, {"regcategory", "转正分类"}};
        for (String[] field : required) {
            if (regBill.get(field[0]) == null) {
                missing.add(ResManager.loadKDString(field[1], "RegProbationServiceImpl_" + field[0], "hr-hdm-business"));
            }
        }
        // An effect date is required only when the comment is AGREE.
        if (RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id")) && regBill.get("effectdate") == null) {
            missing.add(ResManager.loadKDString("实际转正日期", "RegProbationServiceImpl_effectdate", "hr-hdm-business"));
        }
        // For the POSTPHONE category, both the postponement length and its unit must be present.
        if (RegCategoryEnum.POSTPHONE.getId().equals(regBill.getLong("regcategory.id"))
            && (regBill.get("postponeprobation") == null || regBill.getString("postponeprobationunit").isEmpty())) {
            missing.add(ResManager.loadKDString("延长试用期", "RegProbationServiceImpl_postponeprobation",
                "hr-hdm-business"));
        }
        // Missing labels are joined with 、 into one message; when nothing is missing the result is
        // an empty string.
        return missing.isEmpty() ? "" : ResManager.loadKDString("请填写：%s。", "RegProbationServiceImpl_2",
            "hr-hdm-business", String.join("、", missing));
    }

    @Override
    public String covertRegBillStatusByPostponeAskResult(String billStatus, Object postponeAskResult) {
        // Only ALREADYSUBMIT or APPROVING bills with PENDING_FEEDBACK show as
        // PENDING_PERSONNEL_CONFIRM; every other pair returns the given status.
        boolean inProcess = RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
            || RegBillStatusEnum.APPROVING.getCode().equals(billStatus);
        return inProcess && PostponeAskResultEnum.PENDING_FEEDBACK.getCode().equals(postponeAskResult)
            ? RegBillStatusEnum.PENDING_PERSONNEL_CONFIRM.getCode() : billStatus;
    }
}
