/*
 * Declares the transfer bill service. It reads and updates bills through the repository and offers
 * helpers for the transfer form: enabling the assessed-job grade fields, limiting date pickers,
 * defaulting the evaluation job and filling transfer-in labels. It also looks up a superior by
 * rule, a post record's org relation and an employee's self-started bills. getInstance returns the
 * shared TransferBillServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

/**
 * 调配单服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, long pkId);

    DynamicObject[] query(String fields, QFilter[] filters);

    /**
     * Bills are updated as a list, so several bills go to the repository in one call.
     */
    void update(List<DynamicObject> bills);

    /**
     * 调入职位信息可编辑性：有评定职位时职级、职等方可编辑
     */
    void setAJobInfoEnable(IFormView view);

    /**
     * 限制调配日期范围：计划、实际调动日期不早于人员当前任职开始日期（页面、模型、分录行）
     */
    HdmConsumer<IFormView, IDataModel, Integer> setTransferBillDateRange();

    /**
     * 按汇报规则取调入后的直接上级（人员ID）：调入岗位的上级岗位的任职人员
     */
    List<Long> invokeGetSuperiorByRule(DynamicObject bill);

    /**
     * 任职经历的组织关系（startdate 为任职开始日期）
     */
    Map<String, Object> getEmpOrgrel(long depempId);

    /**
     * 未选评定职位时，以调入职位为评定职位
     */
    void setDefaultAEvaluationJobInfo(IDataModel model);

    /**
     * 员工自己发起（我要调动）的调配单
     */
    DynamicObject[] getMyTransferBills(long employeeId);

    /**
     * 调入信息标签：标签 -> 字段，显示字段值的名称，无值时为“-”
     */
    void setTransferInLabel(IFormView view, Map<String, String> labelMap);
}
