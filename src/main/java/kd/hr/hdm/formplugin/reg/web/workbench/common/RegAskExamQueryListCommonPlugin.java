/*
 * Handles the regaskremind and regexamremind operations on the probation person list. Each key
 * maps to a details entity. beforeDoOperation checks the current user's hpb permission on that
 * entity and cancels the operation when it is missing. After the list operation succeeds,
 * afterDoOperation maps the selected rows to employees and finds their newest in-progress ask or
 * exam details. It then runs the same-keyed remind on those details and reports the outcome. Every
 * path after the details query ends with a list refresh.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegAskDetailsRepository;
import kd.hr.hdm.business.repository.RegExamDetailsRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;

public class RegAskExamQueryListCommonPlugin extends ProbationPersonCommonQueryListPlugin {
    private static final Log LOGGER = LogFactory.getLog(RegAskExamQueryListCommonPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        boolean regAskRemind = HRStringUtils.equals(operateKey, "regaskremind");
        boolean regExamRemind = HRStringUtils.equals(operateKey, "regexamremind");
        // Any other operation key passes through untouched.
        if (!regAskRemind && !regExamRemind) {
            return;
        }
        String entityName = regAskRemind ? "hdm_regaskdetails" : "hdm_regexamdetails";
        // The permission item id is the same for both entities; only the entity number depends on
        // the operation.
        boolean permission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "hpb",
                entityName, "0=KX5+R0OZPJ");
        if (!permission) {
            getView()
                    .showErrorNotification(
                            regAskRemind ? ResManager.loadKDString("无“转正问询”的“催办”权限，请联系管理员。",
                                    "RegAskExamQueryListCommonPlugin_4", "hr-hdm-formplugin", new Object[0])
                                    : ResManager.loadKDString("无“转正考评”的“催办”权限，请联系管理员。",
                                            "RegAskExamQueryListCommonPlugin_5", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Nothing happens unless the list operation itself succeeded.
        if (result == null || !result.isSuccess()) {
            return;
        }
        boolean regAskRemind = HRStringUtils.equals(operateKey, "regaskremind");
        boolean regExamRemind = HRStringUtils.equals(operateKey, "regexamremind");
        if (!regAskRemind && !regExamRemind) {
            return;
        }
        // Selected primary keys are parsed through their string form, e.g. "1001" becomes 1001L,
        // and are used as probation-person ids.
        List<Long> ids = Arrays.stream(getSelectedRows().getPrimaryKeyValues()).map(Object::toString)
                .map(Long::valueOf).collect(Collectors.toList());
        //获取转正人员
        Map<Long, DynamicObject> regProEmployeeMap = RegProbationPersonQueryRepository.getInstance().queryByIds(ids,
                new String[] {"employee.id"});
        // No matching probation person leads only to a log entry, with no message to the user and
        // no refresh.
        if (regProEmployeeMap.isEmpty()) {
            LOGGER.error("regProPersonMap is empty");
            return;
        }
        // Employee ids are passed on as collected, so two selected persons with the same employee
        // yield that id twice.
        List<Long> employeeIds =
                regProEmployeeMap.values().stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        //根据人员 获取转正反馈明细
        DynamicObject[] details = regAskRemind
            ? RegAskDetailsRepository.getRepository().queryNewestExamIngByPersonIds(employeeIds, new String[] {"id"})
            : RegExamDetailsRepository.getRepository().queryNewestExamIngByPersonIds(employeeIds, new String[] {"id"});
        IFormView formView = getView();
        // None of the employees has an in-progress detail to remind, so the user is told and the
        // list is refreshed.
        if (details.length == 0) {
            formView.showErrorNotification(regAskRemind ? ResManager.loadKDString("选中人员暂无未反馈的问询人，无法执行催办",
                    "RegAskExamQueryListCommonPlugin_0", "hr-hdm-formplugin", new Object[0])
                    : ResManager.loadKDString("选中人员暂无未反馈的考评人，无法执行催办",
                            "RegAskExamQueryListCommonPlugin_1", "hr-hdm-formplugin", new Object[0]));
            formView.invokeOperation("refresh");
            return;
        }
        List<Long> detailIds = Arrays.stream(details).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        OperateOption operateOption = OperateOption.create();
        // Runs the detail-level remind under the hpb app, the same app the permission check used.
        operateOption.setVariableValue("currbizappid", "hpb");
        String entityName = regAskRemind ? "hdm_regaskdetails" : "hdm_regexamdetails";

        // The detail operation reuses the list key, so regaskremind on the list runs regaskremind
        // on hdm_regaskdetails for the found detail ids.
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                regAskRemind ? "regaskremind" : "regexamremind", entityName, detailIds.toArray(new Long[0]),
                operateOption);
        if (!operationResult.isSuccess()) {
            formView.showOperationResult(operationResult);
        } else {
            formView.showSuccessNotification(regAskRemind
                    ? ResManager.loadKDString("已成功催办选中人员的未反馈的问询人",
                            "RegAskExamQueryListCommonPlugin_2", "hr-hdm-formplugin", new Object[0])
                    : ResManager.loadKDString("已成功催办选中人员的未反馈的考评人",
                            "RegAskExamQueryListCommonPlugin_3", "hr-hdm-formplugin", new Object[0]));
        }
        // Refreshes after both failure and success so the list shows the state left by the
        // reminders.
        formView.invokeOperation("refresh");
    }
}
