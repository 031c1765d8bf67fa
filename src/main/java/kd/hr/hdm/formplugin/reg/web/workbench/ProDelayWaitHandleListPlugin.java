/*
 * Lists regularization bills whose postponement request is still open and handles reminders for
 * them. Filters keep only the pending-feedback and disagree answers and the submitted, approving
 * and wait-resubmit statuses, and the same values are the only ones left in the filter combos.
 * Organization filters take their defaults from the "borg" and "baffiliateadminorg" parameters. A
 * link click opens the bill in a form chosen by bill type. The "remindconfirmdelay" operation runs
 * twice: first without a reason, when it collects the selected persons' names and opens a modal;
 * then, from the modal's close callback, with the returned reason, followed by a notification and
 * a refresh.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.provider.ProDelayWaitHandleListDataProvider;

/**
 * @Description:试用延期待处理列表插件
 */
public class ProDelayWaitHandleListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Pins the postponement answer, handling time, photo and name columns.
        RegCommonUtil.fixedListColumns(args.getListColumns(),
                Lists.newArrayList("postponeaskresult", "handletime", "person.headsculpture", "person.name"));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Both parameters are cast to String and passed on as default filter values; an absent one
        // arrives as null.
        String orgStr = (String)parameter.getCustomParam("borg");
        String affiliateAdminOrgStr = (String)parameter.getCustomParam("baffiliateadminorg");
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Only the two organization name columns get defaults; all other common filter columns
        // stay as configured.
        for(FilterColumn filterColumn : commonFilterColumns){
            String fieldName = filterColumn.getFieldName();
            //组织默认带出
            if (HRStringUtils.equals(fieldName, "baffiliateadminorg.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "haos_adminorghr", affiliateAdminOrgStr);
            }
            if (HRStringUtils.equals(fieldName, "org.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "bos_org", orgStr);
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Only bills waiting for the postponement handling: the answers and statuses its filter offers.
        event.getQFilters().add(new QFilter("postponeaskresult", "in", Arrays.asList(
                PostponeAskResultEnum.PENDING_FEEDBACK.getCode(), PostponeAskResultEnum.DISAGREE.getCode())));
        // The two filters are combined, so a bill must satisfy both the answer condition and one
        // of these three statuses.
        event.getQFilters().add(new QFilter("billstatus", "in", Arrays.asList(RegBillStatusEnum.ALREADYSUBMIT.getCode(),
                RegBillStatusEnum.APPROVING.getCode(), RegBillStatusEnum.WAITRESUBMIT.getCode())));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // super is not called, so the custom provider replaces the default data source.
        args.setListDataProvider(new ProDelayWaitHandleListDataProvider());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancelling the default link handling lets the form chosen below open instead.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        BillShowParameter billShowParameter = new BillShowParameter();
        // The bill type is read from the clicked row.
        Object primaryKey = billList.getFocusRowPkId();
        final DynamicObject currentBill = HDMRegBaseBillRepository.getInstance().queryOne(primaryKey);
        final String billType = currentBill.getString("regbilltype");
        // Only the EMP bill type opens the self-help supply form; any other value, including null,
        // opens the base bill form.
        if (RegBillTypeEnum.EMP.getStatus().equals(billType)) {
            billShowParameter.setFormId("hdm_regselfhelp_supply");
        } else {
            billShowParameter.setFormId("hdm_regbasebill");
        }
        billShowParameter.setPkId(billList.getFocusRowPkId());
        //入口标识
        billShowParameter.setCustomParam("list", "list");
        // The bill opens in a new main tab rather than replacing the list.
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(billShowParameter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if(HRStringUtils.equals(listFieldKey, "postponeaskresult")){
            List<ValueMapItem> comboItems = args.getComboItems();
            // Iterating from the end keeps indices valid after a removal; with items [X, Y, Z],
            // removing Z at index 2 leaves X and Y at 0 and 1 still to visit.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!HRStringUtils.equals(value, PostponeAskResultEnum.PENDING_FEEDBACK.getCode())
                        && !HRStringUtils.equals(value, PostponeAskResultEnum.DISAGREE.getCode())) {
                    comboItems.remove(valueMapItem);
                }
            }
        }else if(HRStringUtils.equals(listFieldKey, "billstatus")){
            List<ValueMapItem> comboItems = args.getComboItems();
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!HRStringUtils.equals(value,RegBillStatusEnum.ALREADYSUBMIT.getCode())
                        && !HRStringUtils.equals(value,RegBillStatusEnum.APPROVING.getCode())
                        && !HRStringUtils.equals(value,RegBillStatusEnum.WAITRESUBMIT.getCode())) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        //待处理页面标题显示调整
        IListView listView = (IListView) this.getView();
        EntityType entityType = listView.getListModel().getDataEntityType();
        // The list title follows the caption given by whoever opened the page, not the entity's
        // configured name.
        entityType.setDisplayName(new LocaleString(getView().getFormShowParameter().getCaption()));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "remindconfirmdelay")) {
            FormOperate operate = (FormOperate) args.getSource();
            Map<String, String> variables = operate.getOption().getVariables();
            //获取变量值
            String remindReason = variables.get("remindreason");
            // A non-empty reason marks the second run started from closedCallBack, so returning
            // here keeps the dialog from reopening.
            if (!HRStringUtils.isEmpty(remindReason)) {
                return;
            }
            Object[] pkValues = this.getSelectedRows().getPrimaryKeyValues();
            // Primary keys are converted through their text form to Long; a non-numeric key would
            // throw NumberFormatException.
            List<Long> ids = Arrays.stream(pkValues).map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
            Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryByIds(new String[]{"person"}, ids);
            // One name per selected bill, so a person with several selected bills appears once per
            // bill.
            List<String> personNames = regBillMap.values().stream().map(regBill -> regBill.getDynamicObject("person")).map(person -> person.getString("name")).collect(Collectors.toList());
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hdm_remindconfirmdelay");
            //设置弹框的自定义参数
            formShowParameter.setCustomParam("user", JSONObject.toJSONString(personNames));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id given here is the one closedCallBack checks to resume the operation.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "remindconfirmdelay"));
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, "remindconfirmdelay")) {
            Object returnData = event.getReturnData();
            // An empty return, for example when the modal is closed without a reason, skips the
            // reminder and the refresh.
            if (!HRObjectUtils.isEmpty(returnData)) {
                OperateOption operateOption = OperateOption.create();
                // Setting the reason as the variable makes afterDoOperation return early on this
                // second run.
                operateOption.setVariableValue("remindreason", returnData.toString());
                OperationResult operationResult = this.getView().invokeOperation("remindconfirmdelay", operateOption);
                if (operationResult.isSuccess()) {
                    this.getView().showSuccessNotification( ResManager.loadKDString("催办成功","ProDelayWaitHandleListPlugin_0", "hr-hdm-formplugin"));
                }
                // The list refreshes whether or not the reminder succeeded.
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent evt) {
        // The %s placeholder receives the current time as MMddHHmmss.
        evt.setFileName( ResManager.loadKDString("引出列表_试用延期待处理人员_%s","ProDelayWaitHandleListPlugin_1", "hr-hdm-formplugin", HRDateTimeUtils.format(new Date(),"MMddHHmmss")));
    }
}
