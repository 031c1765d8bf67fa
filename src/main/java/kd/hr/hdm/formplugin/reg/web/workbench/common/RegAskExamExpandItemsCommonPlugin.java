/*
 * Shows the ask or exam feedback rows of one probation member in the billlistap list. On open the
 * form is tied to the hpb app. On initialize the list is filtered to the newest records of the
 * employee behind the pkId archive and sorted by modify time, newest first. Two list listeners
 * adjust each page: the first fills empty opinions with a localized label, the second shows or
 * hides the column items. Before any operation, revoked rights on the parent view cancel it with a
 * message. Subclasses call unSubmitRefreshParentView after an unsubmit so the parent list is
 * refreshed and notified.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.common.reg.enums.RegOpinionEnum;

public class RegAskExamExpandItemsCommonPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(RegAskExamExpandItemsCommonPlugin.class);
    private static final String HR_HDM_FP = "hr-hdm-formplugin";
    protected static final String VIEW_REG_ASK = "viewregask";
    protected static final String REG_ASK_UN_SUBMIT = "regaskunsubmit";
    protected static final String VIEW_REG_EXAM = "viewregexam";
    protected static final String REG_EXAM_UN_SUBMIT = "regexamunsubmit";
    /**
     * Keys of the two operation columns whose items the package-data listener toggles per row;
     * other columns are left as they are.
     */
    protected static final String VIEW_OPERATION_COLUMN = "viewoperationcolumn";
    protected static final String UN_SUBMIT_OPERATION_COLUMN = "unsubmitoperationcolumn";
    private static final String ORDER_BY = "modifytime desc";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // Every open of this form uses hpb as its app id, whatever app id the caller set.
        formShowParameter.setAppId("hpb");
    }

    @Override
    public void initialize() {
        super.initialize();
        BillList billList = getControl("billlistap");
        addPackageDataListener(billList);
        addBeforePackageDataListener(billList);
        // The filter depends on this view's pkId custom parameter; see getFilter.
        QFilter filter = getFilter();
        billList.setFilter(filter);
        billList.setOrderBy(ORDER_BY);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A non-empty message means rights on the parent page were revoked, so the user sees it
        // and the operation is cancelled; null lets it proceed.
        String message = handleReCheckRight();
        if (HRStringUtils.isNotEmpty(message)) {
            getView().showConfirm(message, MessageBoxOptions.OK);
            args.setCancel(true);
        }
    }

    /**
     * 数据越权重新校验
     *
     * @return 校验结果
     */
    private String handleReCheckRight() {
        IFormView formView = getView();
        IFormView parentView = formView.getParentView();
        // Without a parent view there is nothing to recheck and the operation goes ahead.
        if (parentView != null) {
            FormShowParameter formShowParameter = parentView.getFormShowParameter();
            // 功能权限已取消时按权限项提示
            if (formShowParameter.getCancelRight() == 2) {
                // The cancel-right code is checked before the data-right flag, so when both are
                // set the function-right message wins.
                return handleCancelRight(formShowParameter);
            }
            // 数据权限已变更
            if (formShowParameter.isCancelDataRight()) {
                return ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "RegAskExamExpandItemsCommonPlugin_2", HR_HDM_FP, new Object[0]);
            }
        }
        return null;
    }

    /**
     * 根据当前用户是否有权限区分不同提示语
     *
     * @param formShowParameter parentView 的参数
     * @return 提示语
     */
    private String handleCancelRight(FormShowParameter formShowParameter) {

        FormConfig config = formShowParameter.getFormConfig();
        //显示名称
        String formName = config.getCaption().toString();
        //权限项(新增修改查询等权限编码)
        String permItem = formShowParameter.getPermissionItemId();
        //处理根据权限的提示
        String msg;
        // One permission-item id selects the add-right message and another the modify-right
        // message; any other id, null included, gets the query-right message. The form caption
        // fills %1$s, so a caption "X" appears quoted inside the text.
        if ("47156aff000000ac".equals(permItem)) {
            msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"新增权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_3", HR_HDM_FP, new Object[0]), formName);
        } else if ("4715a0df000000ac".equals(permItem)) {
            msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"修改权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_4", HR_HDM_FP, new Object[0]), formName);
        } else {
            msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"查询权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_5", HR_HDM_FP, new Object[0]), formName);
        }
        return msg;
    }

    /**
     * 打包数据前将空的意见设置为 未反馈
     *
     * @param billList 列表
     */
    private void addBeforePackageDataListener(BillList billList) {
        billList.addBeforePackageDataListener(event -> {
            DynamicObjectCollection collection = event.getPageData();
            // Only rows whose opinion is null or empty are changed; the others keep their stored
            // value.
            if (collection.size() > 0) {
                collection.forEach(row -> {
                    String opinion = row.getString("opinion");
                    if (HRStringUtils.isEmpty(opinion)) {
                        row.set("opinion", ResManager.loadKDString("未反馈", "RegAskExamExpandItemsCommonPlugin_0",
                                HR_HDM_FP, new Object[0]));
                    }

                });

            }
        });
    }

    /**
     * 添加包数据事件监听器 处理 意见 是未反馈时 显示 撤回按钮
     *
     * @param billList 列表
     */
    private void addPackageDataListener(BillList billList) {
        billList.addPackageDataListener(pkEvent -> {
            DynamicObject rowData = pkEvent.getRowData();
            Object opinion = rowData.get("opinion");
            boolean isOperationColumn = pkEvent.getSource() instanceof ListOperationColumnDesc && Lists.newArrayList(VIEW_OPERATION_COLUMN, UN_SUBMIT_OPERATION_COLUMN)
                    .contains(((ListOperationColumnDesc) pkEvent.getSource()).getKey());
            if (isOperationColumn) {
                // An opinion number with no RegOpinionEnum name counts as not fed back, so
                // unsubmit items are shown and every other item is hidden; a known opinion
                // reverses this.
                boolean opinionIsEmpty = HRStringUtils.isEmpty(RegOpinionEnum.getNameByNumber(opinion.toString()));
                // The formatted value of an operation column is its list of items, so setting
                // visibility here changes what this row renders.
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    if (HRStringUtils.equals(REG_ASK_UN_SUBMIT, operationKey) || HRStringUtils.equals(REG_EXAM_UN_SUBMIT, operationKey)) {
                        operationColItem.setVisible(opinionIsEmpty);
                    } else {
                        operationColItem.setVisible(!opinionIsEmpty);
                    }
                }
            }

        });
    }

    /**
     * 成员基本信息有多个 取最新
     *
     * @return 过滤条件
     */
    private QFilter getFilter() {
        Long erManFileId = getErManFileId();
        // isnewest = 1 is always applied; the employee condition is added only when the archive is
        // found.
        QFilter filter = new QFilter("isnewest", "=", "1");
        // Looks the archive up by id to read its employee. A missing pkId gives id 0, which finds
        // nothing, so the list is filtered by isnewest alone; an archive with no employee adds
        // bemployee = 0.
        DynamicObject[] erManFiles = IHRPIService.getInstance().listFieldsFilterInfo("person,employee",
                new QFilter("id", "=", erManFileId), "hspm_ermanfile");
        if (erManFiles.length > 0) {
            Long employeeId = Optional.ofNullable(erManFiles[0].get("employee_id")).map(Object::toString)
                    .map(Long::valueOf).orElse(0L);
            filter.and(new QFilter("bemployee", "=", employeeId));
        }
        return filter;
    }

    /**
     * 从页面参数中获取档案ID
     *
     * @return 档案ID，未传时为 0
     */
    private Long getErManFileId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // pkId is converted through its string form, so Integer 42 and "42" both give 42L, and an
        // absent key gives 0.
        Long erManFileId = Optional.ofNullable(customParams.get("pkId")).map(Object::toString).map(Long::valueOf)
                .orElse(0L);
        LOGGER.info("erManFileId:{}", erManFileId);
        return erManFileId;
    }

    /**
     * 撤回后刷新父页面
     *
     * @param operationResult 操作的返回值
     */
    protected void unSubmitRefreshParentView(OperationResult operationResult) {
        // A null result is ignored, with no refresh and no notification.
        if (operationResult == null) {
            return;
        }
        IFormView formView = getView();
        IFormView parentView = formView.getParentView();
        String message = getOperationMessage(operationResult,
                ResManager.loadKDString("撤回成功", "RegAskExamExpandItemsCommonPlugin_1",
                        HR_HDM_FP, new Object[0]));
        // The parent list is refreshed whatever the outcome; only the kind of notification depends
        // on success.
        BillList billListAp = parentView.getControl("billlistap");
        billListAp.refresh();
        if (operationResult.isSuccess()) {
            parentView.showSuccessNotification(message);
        } else {
            parentView.showTipNotification(message);
        }
        // Sends the actions queued on the parent view, the refresh and the notification, through
        // this view's response.
        formView.sendFormAction(parentView);
    }

    private String getOperationMessage(OperationResult operationResult, String successMessage) {
        // On failure the first error or validation message is preferred, then the result's own
        // message; on success, or with a null result, the given success text is returned.
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            if (validateErrors.size() > 0) {
                return validateErrors.get(0).getMessage();
            }
            return operationResult.getMessage();
        }
        return successMessage;
    }
}
