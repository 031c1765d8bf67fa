/*
 * Declares the probation postponement operations for regularization bills; RegProbationServiceImpl
 * does the work, and getInstance returns its single shared instance. The workflow check is the
 * only operation implemented here: on an audit view it reads the bill's business process record
 * and reports its allowmodify flag.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.reg.domain.service.impl.bill.RegProbationServiceImpl;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 试用期（缓聘）服务
 */
public interface IRegProbationService {

    static IRegProbationService getInstance() {
        // Every call returns the same object, so it is shared between all callers.
        return RegProbationServiceImpl.INSTANCE;
    }

    /**
     * 按更新来源设置缓聘征询结论（只改内存中的单据）
     */
    void setPostponeAskResult(DynamicObject[] regBills, PostponeAskResultUpdateSourceEnum source);

    /**
     * 按更新来源设置缓聘备注；来源为空时不改（只改内存中的单据）
     */
    void setProbationRemark(DynamicObject[] regBills, ProbationRemarkUpdateSourceEnum source);

    /**
     * 编辑时的延期信息：延期后的转正日期（postponedate）、延期后试用期（probationex、probationunitex）及其显示（probationexview）
     */
    Map<String, Object> getPostponeInfoOfEdit(DynamicObject regBill);

    /**
     * 按规则校验延期：延期后的试用期不得超过法定上限（六个月），不通过的提示标题（title）、内容（content）；按单据ID
     */
    Map<Long, DataValidate<DynamicObject>> batchValidateProbationPostponeByRuleEngine(List<DynamicObject> regBills,
        String eventSource, boolean fromPage);

    /**
     * 查看时的延期信息：延长试用期（postponeprobationview）、延期后试用期（probationexview）的显示
     */
    Map<String, Object> getPostponeInfoOfView(DynamicObject regBill);

    /**
     * 未填的必填字段的提示；都已填时为空串
     */
    String getMustInputErrorMsg(DynamicObject regBill);

    /**
     * 显示用的单据状态：流程在途且缓聘征询待反馈时为待人事确认（PPC）
     */
    String covertRegBillStatusByPostponeAskResult(String billStatus, Object postponeAskResult);

    /**
     * 审批中的单据，当前流程节点是否允许修改字段（其流程 wf_bizprocess 的 allowmodify）
     */
    default boolean fieldModifiedOfWorkFlow(IFormView view) {
        // Outside an audit view the answer is false, and no query is made.
        if (!TransferCommonUtil.isAuditView(view)) {
            return false;
        }
        // The process record is matched on the bill's primary key as a string; with no record the
        // result is false.
        DynamicObject process = new HRBaseServiceHelper("wf_bizprocess").queryOne("allowmodify", new QFilter("billid",
            "=", String.valueOf(view.getModel().getDataEntity().getPkValue())));
        return process != null && process.getBoolean("allowmodify");
    }
}
