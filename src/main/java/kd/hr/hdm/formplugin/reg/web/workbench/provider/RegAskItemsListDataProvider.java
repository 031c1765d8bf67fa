/*
 * Adds the asker's organization, position, standard position and job, plus a handle time, to each
 * page of ask-detail rows. getData loads the page, fetches the matching ask details by row id,
 * collects the non-zero asker user ids, and asks IHSPMService for their personnel card fields in
 * one call before filling each row. An empty result at any of these steps ends the method early,
 * with a warning logged and the rows unchanged.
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
import kd.hr.hdm.business.repository.RegAskDetailsRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

/**
 * 除基准信息还需根据AskDetail的askperson查询对应的erManfile信息，并将人事字段传入
 *
 */

public class RegAskItemsListDataProvider extends ListDataProvider {

    private static final Log LOGGER = LogFactory.getLog(RegAskItemsListDataProvider.class);

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }

        List<Long> ids = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        Map<Long, DynamicObject> regAskDetailMap = RegAskDetailsRepository.getRepository().queryByIds(ids, new String[]{"askperson.id", "initiatetime", "finshtime"});
        if (regAskDetailMap.isEmpty()) {
            LOGGER.warn("regAskDetailMap is empty");
            return rows;
        }

        // Detail records whose askperson.id is 0 are dropped, so only set askers reach the
        // service.
        List<Long> userIds = regAskDetailMap.values().stream()
                .filter(dy -> dy.getLong("askperson.id") != 0)
                .map(dy -> dy.getLong("askperson.id"))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(userIds)) {
            LOGGER.warn("userIds is empty");
            return rows;
        }
        Map<Object, Map<String, Object>> erManFileMap = IHSPMService.getInstance().getCardFieldByBosUserIds(userIds);
        if (erManFileMap.isEmpty()) {
            LOGGER.warn("erManFileMap is empty");
            return rows;
        }
        // These columns are added only after all three checks pass, so an early return leaves
        // these five columns absent from the rows.
        RegCommonUtil.addTextProps(rows, new String[]{"askpersonadminorg", "askpersonposition", "askpersonstdposition", "askpersonjob", "handletime"});
        rows.forEach(row -> {
            DynamicObject regAskDetail = regAskDetailMap.get(row.getLong("id"));
            String askPersonNumber = regAskDetail.getString("askperson.number");
            // The card-field map is read with askperson.number as key, not with the user id sent
            // to the service.
            Map<String, Object> erManFile = erManFileMap.get(askPersonNumber);
            if (erManFile != null) {
                row.set("askpersonadminorg", erManFile.get("adminorg"));
                row.set("askpersonposition", erManFile.get("position"));
                row.set("askpersonstdposition", erManFile.get("stdposition"));
                row.set("askpersonjob", erManFile.get("job"));
            }

            Date initiateTime = regAskDetail.getDate("initiatetime");
            Date finishTime = regAskDetail.getDate("finshtime");
            // Handle time spans initiation to finish, or to the current time while finshtime is
            // still empty.
            String handleTime = RegCommonUtil.getHandleTime(initiateTime, finishTime != null ? finishTime : new Date());
            row.set("handletime", handleTime);
        });

        return rows;
    }
}
