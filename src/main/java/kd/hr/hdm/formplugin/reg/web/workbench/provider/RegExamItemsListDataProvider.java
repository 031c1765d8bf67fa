/*
 * Adds the examiner's organization, position, standard position and job, plus a handle time, to
 * each page of exam-detail rows. getData loads the page, looks up exam details by row id, gathers
 * the non-zero examiner user ids and fetches their personnel card fields from IHSPMService in one
 * call, then fills each row. An empty detail map or an empty id list ends the method early and
 * logs an error.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.provider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.CollectionUtils;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.repository.RegExamDetailsRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 除基准信息还需根据ExamDetail的examperson查询对应的erManfile信息，并将人事字段传入
 */
public class RegExamItemsListDataProvider extends ListDataProvider {

    private static final Log LOGGER = LogFactory.getLog(RegExamItemsListDataProvider.class);

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }
        // These columns are added before any query, so even when an early return follows, the five
        // columns exist on the rows, just unset.
        RegCommonUtil.addTextProps(rows, new String[]{"exampersonadminorg", "exampersonposition", "exampersonstdposition", "exampersonjob", "handletime"});

        List<Long> ids = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        Map<Long, DynamicObject> regExamDetailMap = RegExamDetailsRepository.getRepository().queryByIds(ids, new String[]{"examperson.id", "initiatetime", "finshtime"});
        if (regExamDetailMap.isEmpty()) {
            LOGGER.error("regExamDetailMap is empty");
            return rows;
        }

        // Details whose examperson.id is 0 are left out of the service call.
        List<Long> userIds = regExamDetailMap.values().stream()
                .filter(dy -> dy.getLong("examperson.id") != 0)
                .map(dy -> dy.getLong("examperson.id"))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(userIds)) {
            LOGGER.error("userIds is empty");
            return rows;
        }
        // The result is not checked for emptiness: rows whose examiner number has no entry simply
        // keep the four personnel columns unset.
        Map<Object, Map<String, Object>> erManFileMap = IHSPMService.getInstance().getCardFieldByBosUserIds(userIds);

        rows.forEach(row -> {
            DynamicObject regExamDetail = regExamDetailMap.get(row.getLong("id"));
            String examPersonNumber = regExamDetail.getString("examperson.number");
            Map<String, Object> erManFile = erManFileMap.get(examPersonNumber);
            if (erManFile != null) {
                row.set("exampersonadminorg", erManFile.get("adminorg"));
                row.set("exampersonposition", erManFile.get("position"));
                row.set("exampersonstdposition", erManFile.get("stdposition"));
                row.set("exampersonjob", erManFile.get("job"));
            }

            Date initiateTime = regExamDetail.getDate("initiatetime");
            Date finishTime = regExamDetail.getDate("finshtime");
            // With no finshtime, the duration runs from initiatetime up to the current time.
            String handleTime = RegCommonUtil.getHandleTime(initiateTime, finishTime != null ? finishTime : new Date());
            row.set("handletime", handleTime);
        });

        return rows;
    }
}
