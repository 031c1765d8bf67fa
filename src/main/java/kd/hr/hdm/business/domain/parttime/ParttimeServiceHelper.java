/*
 * Shared static helpers for part-time and transfer bills. They build the confirm tip for linking a
 * dispatch number, screen bills before terminating their process, end part-time files, and produce
 * the feedback Excel of a termination. The feedback path runs getExcelHeads, getExcelExportHeads,
 * buildExceportInfo and then getExcelUrl. The row keys written in buildExceportInfo match the head
 * keys from getExcelHeads, so the two must change together.
 */
package kd.hr.hdm.business.domain.parttime;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.repository.ParttimeEndRepository;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * 兼职、调配单据公共服务
 */
public final class ParttimeServiceHelper {

    /**
     * Bill status codes that validateTerminateFlow accepts; any status outside this list fails the
     * bill.
     */
    private static final List<String> TERMINABLE_STATUS = Arrays.asList("G", "B", "D", "C");

    private ParttimeServiceHelper() {
    }

    /**
     * 任（免）职文号关联到任免关系时的确认提示（文号、名称取自任免关系）
     */
    public static String getAppDispatchNumChangeTip(DynamicObject appointRemoveRel, DynamicObject bill) {
        // %1$s takes the relation's dispatch number and %2$s its name.
        return ResManager.loadKDString("任（免）职文号%1$s已有任免关系“%2$s”，是否关联该任免关系并关闭其任免状态？",
            "ParttimeServiceHelper_0", "hr-hdm-business", appointRemoveRel.getString("dispatchnum"),
            appointRemoveRel.getString("name"));
    }

    /**
     * 不可终止的单据：须为待重新提交、已提交、审批中或审批通过，且兼职流程状态为兼职流程中（0）
     */
    public static Set<Long> validateTerminateFlow(Object[] billIds) {
        Set<Long> failIds = new HashSet<>();
        for (Object billId : billIds) {
            // One query per bill id, reading only the two status fields.
            DynamicObject bill = ParttimeApplyRepository.getInstance().queryOne("billstatus,parttimestatus", billId);
            // A bill fails if it is not found, if its status is outside TERMINABLE_STATUS, or if
            // its parttimestatus is anything but "0". For example, status "C" with parttimestatus
            // "1" fails.
            if (bill == null || !TERMINABLE_STATUS.contains(bill.getString("billstatus"))
                    || !"0".equals(bill.getString("parttimestatus"))) {
                // Ids must be Numbers; any other type throws ClassCastException here.
                failIds.add(((Number) billId).longValue());
            }
        }
        // An empty set means every bill may be terminated. An empty input array also gives an
        // empty set.
        return failIds;
    }

    /**
     * 终止兼职：每个兼职档案记一张兼职终止单（变动操作、结束日期），档案在结束日期失效
     */
    public static void batchEndParttime(long affactionId, Date endDate, List<Map<String, Object>> partFiles) {
        for (Map<String, Object> partFile : partFiles) {
            // Each file's end bill is saved before the endPartFile call for that same file. An
            // exception in either step stops the loop for the remaining files.
            DynamicObject endBill = ParttimeEndRepository.getInstance().generateEmptyDynamicObject();
            endBill.set("partfile", partFile.get("id"));
            endBill.set("enddate", endDate);
            endBill.set("affaction", affactionId);
            ParttimeEndRepository.getInstance().save(endBill);
            // Sends the file id and the end date to endPartFile of the hspm IHSPMService.
            HRMServiceHelper.invokeHRMPService("hspm", "IHSPMService", "endPartFile",
                new Object[] {partFile.get("id"), endDate});
        }
    }

    /**
     * 终止兼职操作反馈的表头：列 -> 标题
     */
    public static Map<String, String> getExcelHeads() {
        Map<String, String> heads = new LinkedHashMap<>();
        // Pairs of column key and title. Their order is the column order, which the LinkedHashMap
        // keeps.
        String[][] columns = {{"name", "姓名"}, {"worknumber", "工号"}, {"empposrel.company.name", "兼职公司"},
            {"empposrel.adminorg.name", "兼职部门"}, {"empposrel.apositiontype", "兼职岗位模式"},
            {"empposrel.position.name", "兼职岗位"}, {"empposrel.stdposition.name", "兼职标准岗位"},
            {"empposrel.job.name", "兼职职位"}, {"validate.result", "结果"}, {"validate.description", "说明"}};
        for (int i = 0; i < columns.length; i++) {
            // Resource keys are numbered by position: the first column uses
            // ParttimeServiceHelper_1 and the tenth uses ParttimeServiceHelper_10. Reordering the
            // columns therefore changes which key each title uses. _0 is the tip above, and _11
            // and _12 are the result words below.
            heads.put(columns[i][0], ResManager.loadKDString(columns[i][1], "ParttimeServiceHelper_" + (i + 1),
                "hr-hdm-business"));
        }
        return heads;
    }

    public static List<HRExportHeadObject> getExcelExportHeads(Map<String, String> excelHeads) {
        // Keeps the map's iteration order, so the heads from getExcelHeads stay in column order.
        return excelHeads.entrySet().stream().map(head -> new HRExportHeadObject(head.getKey(), head.getValue()))
            .collect(Collectors.toList());
    }

    /**
     * 岗位模式 -> 名称
     */
    public static Map<String, String> getApositiontype() {
        // Maps the code of every PosTypeEnum constant to its display name.
        Map<String, String> types = new HashMap<>(4);
        for (PosTypeEnum type : PosTypeEnum.values()) {
            types.put(type.getCode(), PosTypeEnum.getName(type.getCode()));
        }
        return types;
    }

    /**
     * 终止兼职操作反馈的每行：兼职档案卡片及结果（失败的附原因）
     */
    public static List<Map<String, Object>> buildExceportInfo(Map<Long, String> failMap,
        List<Map<String, Object>> partFiles) {
        Map<String, String> types = getApositiontype();
        return partFiles.stream().map(partFile -> {
            Map<String, Object> row = new HashMap<>(16);
            row.put("name", partFile.get("name"));
            row.put("worknumber", partFile.get("number"));
            row.put("empposrel.company.name", partFile.getOrDefault("company_name", ""));
            row.put("empposrel.adminorg.name", partFile.getOrDefault("adminorg_name", ""));
            // The position type code is turned into its name, and an unknown or missing code gives
            // null. The other text columns default to an empty string instead.
            row.put("empposrel.apositiontype", types.get(partFile.get("apositiontype")));
            row.put("empposrel.position.name", partFile.getOrDefault("position_name", ""));
            row.put("empposrel.stdposition.name", partFile.getOrDefault("stdposition_name", ""));
            row.put("empposrel.job.name", partFile.getOrDefault("job_name", ""));
            // The part file id must be a Long for this cast. A file whose id has no entry in
            // failMap is reported as a success with an empty description.
            String reason = failMap.get((Long) partFile.get("id"));
            row.put("validate.result", reason == null ? ResManager.loadKDString("成功", "ParttimeServiceHelper_11",
                "hr-hdm-business") : ResManager.loadKDString("失败", "ParttimeServiceHelper_12", "hr-hdm-business"));
            row.put("validate.description", reason == null ? "" : reason);
            return row;
        }).collect(Collectors.toList());
    }

    /**
     * 写出 Excel 文件，返回其地址
     */
    public static String getExcelUrl(String fileName, List<Map<String, Object>> rows, List<HRExportHeadObject> heads) {
        try {
            // An IOException is rethrown as a KDBizException that carries only its message.
            return HRExportDataHelper.getExportExcelUrl(fileName, rows, heads);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
