/*
 * Declares the transfer bill checks behind batch operations. Some checks are predicates over a
 * DataDiv or a list of them, tested against bills already wrapped. Others take bills and return
 * DataDivs with their results recorded. batchSubmitEffectValidate defers the menu flag by
 * returning a function from that flag to the checked list. checkRepeatByErmanfile instead returns
 * a message, empty when there is no conflict. getInstance returns the shared
 * TransferValidatorServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferValidatorServiceImpl;

/**
 * 调配单校验服务
 */
public interface ITransferValidatorService {

    static ITransferValidatorService getInstance() {
        return TransferValidatorServiceImpl.INSTANCE;
    }

    /**
     * 员工存在未完成的人员变动（档案更新等）记录时不通过
     */
    Predicate<List<DataDiv>> validateExteranlProfileAndChgRecord(List<?> employeeIds);

    /**
     * 调入组织、公司、岗位、职位等基础资料须为启用状态
     *
     * @param operateName 操作名称，用于提示
     */
    Predicate<List<DataDiv>> validateBaseDataEnable(String operateName);

    /**
     * 撤销校验：单据须为已提交或审核中，且当前菜单为发起方
     */
    List<DataDiv> batchUnsubmitValidate(List<DynamicObject> bills, String menuflag);

    /**
     * 人员档案已有进行中的调配单时返回提示，否则为空
     *
     * @param erManFile 人员档案卡片（id 为档案ID）
     */
    String checkRepeatByErmanfile(Map<String, Object> erManFile);

    /**
     * 确认到岗校验：调动状态须为待调动
     */
    List<DataDiv> batchConfirmValidate(List<DynamicObject> bills);

    /**
     * 信息变更校验：调动状态须为待调动
     */
    List<DataDiv> batchInfoChangealidate(List<DynamicObject> bills);

    /**
     * 删除校验：单据须为暂存，且当前菜单为发起方
     */
    List<DataDiv> batchDeleteValidate(List<DynamicObject> bills, String menuflag);

    /**
     * 提交并生效校验（按菜单标识）：单据须为暂存、当前菜单为发起方；人员另有进行中的调配单时需确认
     */
    Function<String, List<DataDiv>> batchSubmitEffectValidate(List<DynamicObject> bills);

    /**
     * 终止校验：调动状态须为待调动，或待生效且同步结果不为同步中
     */
    Predicate<DataDiv> terminalValidate(String transferStatus, String transferEffectStatus);

    /**
     * 批量调配单终止校验：单据须已审核，且有待调动的分录
     */
    Predicate<DataDiv> batchTransferTerminalValidate();

    /**
     * 业务字段生效日期校验：调动日期不早于调入组织、调入公司的成立日期，同保存时的校验
     */
    Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String type, String menuflag, String orgKey,
            String companyKey);
}
