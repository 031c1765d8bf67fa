/*
 * Updates the postponement fields of a bill each time the personnel confirmation workflow node
 * fires. notify loads the bill named by the business key and stamps the start or end time
 * depending on whether a task result exists yet. From that result it picks the update sources for
 * the postponement conclusion and remark, then saves the bill. An empty key or a missing bill
 * returns without saving.
 */
package kd.hr.hdm.formplugin.reg.workflow;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFAuditResultTypeEnum;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 更新缓聘申请结论以及开始&结束时间
 */
public class RegPostponeConfirmPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(RegPostponeConfirmPlugin.class);


    private static final String SELECT_PROPERTIES = "regcategory,postponeaskresult," +
            "probationremark,postponeaskstarttime,postponeaskendtime";

    @Override
    public void notify(AgentExecution execution) {
        // Every field change and the final save run in one transaction. Failures are logged,
        // rolled back and rethrown to the workflow, and the finally block closes the handle on early returns too.
        TXHandle txHandle = TX.required();
        try {
            String businessKey = execution.getBusinessKey();
            LOGGER.info("get businessKey:", businessKey);
            if (StringUtils.isEmpty(businessKey)) {
                return;
            }
            // 入转调离业务单据
            DynamicObject regObject = HDMRegBaseBillRepository.getInstance().queryOne(SELECT_PROPERTIES,
                    Long.parseLong(businessKey));
            if (Objects.isNull(regObject)) {
                LOGGER.error("get businessKey is error,query nothing", businessKey);
                return;
            }
            // 启动进入、驳回、通过-任务结果
            Object currentTaskResult = execution.getCurrentTaskResult(WFTaskResultEnum.auditType);
            // 进入时间
            if (HRObjectUtils.isEmpty(currentTaskResult)) {
                // No task result means the node is being entered. The start time is stamped and
                // any end time from an earlier round is cleared, so the pair describes only the
                // current round.
                regObject.set("postponeaskstarttime", new Date());
                // 进入时要将结束时间置为空
                regObject.set("postponeaskendtime", null);
            } else {
                // 有审批结果时更新结束时间
                regObject.set("postponeaskendtime", new Date());
            }
            // Defaults to the node-entry source, and a reject or approve result replaces it below.
            // For example, an approve result ends with PERSONNEL_AGREE for both the conclusion and
            // the remark, while reject sets PERSONNEL_DISAGREE and leaves the remark source null.
            PostponeAskResultUpdateSourceEnum postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.ENTER_POSTPONE_CONFIRM_NODE;
            ProbationRemarkUpdateSourceEnum probationRemarkUpdateSourceEnum = null;
            // 驳回
            if (HRObjectUtils.equals(currentTaskResult, WFAuditResultTypeEnum.reject.getValue())) {
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_DISAGREE;
            }
            // 通过
            if (HRObjectUtils.equals(currentTaskResult, WFAuditResultTypeEnum.approve.getValue())) {
                postponeAskResultUpdateSourceEnum = PostponeAskResultUpdateSourceEnum.PERSONNEL_AGREE;
                //通过时将缓聘备注更新为人员已同意
                probationRemarkUpdateSourceEnum = ProbationRemarkUpdateSourceEnum.PERSONNEL_AGREE;
            }
            // 更新结论、缓聘备注
            IRegProbationService.getInstance().setPostponeAskResult(new DynamicObject[]{regObject}, postponeAskResultUpdateSourceEnum);
            // Both setters receive the loaded bill and run before updateOne, so any changes they
            // make to it are part of the save.
            IRegProbationService.getInstance().setProbationRemark(new DynamicObject[]{regObject}, probationRemarkUpdateSourceEnum);
            // 保存
            HDMRegBaseBillRepository.getInstance().updateOne(regObject);
        } catch (Exception e) {
            LOGGER.error("RegPostponeConfirmPlugin notify error", e);
            txHandle.markRollback();
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in a
            // RuntimeException so notify keeps its signature.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            txHandle.close();
        }
    }
}
