/*
 * Picks the approver for the postponement confirmation workflow node. calcUserIds reads the bill
 * id from the business key, loads the bill's employee file, and maps that file's person id to a
 * system user id. It returns a one-element list with that user, or an empty list when the key is
 * empty, the bill is not found or no user is mapped.
 */
package kd.hr.hdm.formplugin.reg.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;

/**
 * 缓聘审批流节点：人员确认指定人账号插件
 */
public class RegPostponeConfirmAllocationPlugin implements IWorkflowPlugin {
    private static final Log LOGGER = LogFactory.getLog(RegPostponeConfirmAllocationPlugin.class);
    private static final String SELECT_PROPERTIES = "ermanfile";

    @Override
    public List<Long> calcUserIds(AgentExecution execution) {
        // The business key must be a numeric bill id, because Long.parseLong throws on any other
        // text.
        String businessKey = execution.getBusinessKey();
        LOGGER.info("get businessKey:", businessKey);
        if (StringUtils.isEmpty(businessKey)) {

            return new ArrayList<>();
        }
        // 入转调离主表
        DynamicObject regObject = HDMRegBaseBillRepository.getInstance().queryOne(SELECT_PROPERTIES,
                Long.parseLong(businessKey));

        if (Objects.isNull(regObject)) {
            LOGGER.error("get businessKey is error,query nothing", businessKey);

            return new ArrayList<>();
        }
        // 雇员ID
        long personId = regObject.getLong("ermanfile.person.id");
        Map<Long, Long> userIdMap =
            RegPeronalBillHelper.getInstance().queryUserIdMap(Collections.singletonList(personId));
        Long sysUerId = userIdMap.get(personId);
        // A missing or zero user id counts as no user found.
        if (sysUerId != null && sysUerId != 0) {

            return Collections.singletonList(sysUerId);
        }
        LOGGER.error("get sysUser is exception,param is", personId);

        return new ArrayList<>();
    }
}
