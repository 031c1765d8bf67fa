/*
 * Edit plugin for a registration key event. On a new record it fills the employee and person from
 * the page parameters, or from a mobile `hdm_regevent` parent list. On save it runs the key-event
 * rule check first and then requires the event date to be no earlier than the entry date,
 * cancelling the save if either fails. A new record that passes is stamped with the operator and
 * an import source taken from the parent form. The entry date is looked up lazily and kept in the
 * page cache, so the date checks after the first one are cheaper.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.MobileListView;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 入离调转-关键事件
 */
public class RegKeyEventBasePlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(RegKeyEventBasePlugin.class);
    private static final String FILED_OCCURDATE = "occurdate";

    @Override
    public void afterCreateNewData(EventObject e) {

        Long employeeId = (Long) getView().getFormShowParameter().getCustomParam("employee");
        Long personId = (Long)getView().getFormShowParameter().getCustomParam("person");
        IFormView parentView = getView().getParentView();
        // 移动端关键事件列表新增时，员工和人员从父列表的参数中获取
        if(parentView instanceof MobileListView) {
            // The mobile parent list's own parameters take priority over this page's only when
            // that list is bound to `hdm_regevent`.
            String billFormId = ((MobileListView)getView().getParentView()).getBillFormId();
            if("hdm_regevent".equals(billFormId)) {
                employeeId = (Long) getView().getParentView().getFormShowParameter().getCustomParam("employee");
                personId = (Long)getView().getParentView().getFormShowParameter().getCustomParam("person");
            }
        }
        IDataModel dataModel = this.getModel();
        dataModel.setValue("person", personId);
        dataModel.setValue("bemployee", employeeId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // 入离调转关键事件校验
        if (StringUtils.equals("save", operate.getOperateKey())) {
            // The employee id is read from the model, so `afterCreateNewData` must already have
            // set `bemployee`.
            Long employeeId = (Long) this.getModel().getValue("bemployee_id");
            // 判断是否允许新增关键事件
            Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateKeyEvent(employeeId);
            // `parseBoolean` gives false for a missing or non-"true" value, so an incomplete
            // result from the helper also cancels the save and shows `msg`.
            boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
            if (!flag) {
                // 抛出错误信息
                String msg = validate.get("msg");
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
                return;
            }
            // 校验事件日期
            boolean pass = validateOccurDate(this.getModel().getDataEntity().getDate(FILED_OCCURDATE));
            if(!pass) {
                args.setCancel(true);
                return;
            }
        }

        // The operator and import source are stamped only when a brand-new record is saved. When
        // there is no parent view, `importsource` is left unset.
        if (StringUtils.equals("save", operate.getOperateKey()) && OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
            this.getModel().setValue("bizoperator", RequestContext.get().getCurrUserId());
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                String formId = parentView.getFormShowParameter().getFormId();
                // hdm_personregview: 个人信息卡片
                if("hdm_personregview".equals(formId)){
                    // 表示从个人信息卡片新增关键事件
                    this.getModel().setValue("importsource", "1");
                } else {
                    // 表示从其他页面新增关键事件
                    this.getModel().setValue("importsource", "2");
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // The parent is refreshed only after a successful save, and only when the parent is a list
        // view.
        if (null != operationResult && operationResult.isSuccess() && "save".equals(e.getOperateKey())) {
            //刷新父界面
            IFormView parentView = getView().getParentView();
            if (parentView instanceof IListView) {
                parentView.updateView();
                getView().sendFormAction(parentView);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The first change entry is read for the new value. The method is called only to show the
        // notification at once, and the save path calls the same check again to cancel.
        final ChangeData changeData = e.getChangeSet()[0];
        final String name = e.getProperty().getName();
        if (FILED_OCCURDATE.equals(name)) {
            Date occurDate = (Date) changeData.getNewValue();
            validateOccurDate(occurDate);
        }
    }

    /**
     * 事件日期不能早于入职日期
     */
    private boolean validateOccurDate(Date occurDate) {
        // 获取入职日期
        Date entryDate = getEntryDate();
        if (occurDate != null && entryDate != null && HRDateTimeUtils.dayBefore(occurDate, entryDate)) {
            String errorMsg = ResManager.loadKDString("事件日期不得早于入职日期，请重新选择",
                    "RegKeyEventPlugin_0", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * 获取入职日期
     */
    private Date getEntryDate() {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Date entryDate = pageCache.get("entrydate", Date.class);
        if (entryDate == null) {
            String entryDateStr = (String) this.getView().getFormShowParameter().getCustomParam("entrydate");
            if (HRStringUtils.isNotEmpty(entryDateStr)) {
                try {
                    entryDate = HRDateTimeUtils.parseDate(entryDateStr);
                } catch (ParseException e) {
                    LOGGER.error("entryDate parse exception", e);
                    // A parse failure returns null without caching anything, so the next call
                    // tries again.
                    return null;
                }
            } else {
                Long employeeId = (Long) this.getModel().getValue("bemployee_id");
                List<Map<String, Object>> empentrelList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{employeeId, "hrpi_empentrel"});
                if (HRCollUtil.isEmpty(empentrelList)) {
                    // With no employment relation records there is no entry date, and the date
                    // check then lets any date through.
                    return null;
                }
                Map<String, Object> empentrel = empentrelList.get(0);
                entryDate = (Date) empentrel.get("startdate");
            }
            // A null `startdate` is put into the cache too. Since a null cache hit counts as a
            // miss, the service is called again next time.
            pageCache.put("entrydate", entryDate);
        }
        return entryDate;
    }
}
