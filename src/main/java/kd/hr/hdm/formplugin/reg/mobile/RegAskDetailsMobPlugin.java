/*
 * Mobile page for one employee's registration questionnaire: fed-back comments, pending ones, and
 * the overall score result. The "employee" custom parameter drives everything. registerListener
 * attaches filters to one bill list per RegFeedbackTabEnum value. beforeBindData resets the
 * panels, checks whether any latest detail rows exist, and shows the result label. afterBindData
 * then labels each tab with its row count. The "askListExists" page cache entry carries the
 * no-data state from binding into later clicks, and tapping an entry opens
 * RegAskDetailLayoutMobPlugin's form with the focused row id.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegFeedbackTabEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 我的登记调查问卷移动端页面
 */
public class RegAskDetailsMobPlugin extends AbstractMobBillPlugIn {
    /**
     * 页面缓存中标记是否存在调查问卷数据的键
     */
    public static final String ASK_LIST_EXISTS = "askListExists";

    /**
     * askdown expands the questionnaire panel and askup collapses it. askenter opens a detail from
     * the all-rows list, and askenter_had opens one from the fed-back list.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "askdown":
                getView().setVisible(Boolean.TRUE, "askpanel", "askup");
                getView().setVisible(Boolean.FALSE, "askdown");
                //没有调查问卷数据的情况
                String askListExists = getPageCache().get(ASK_LIST_EXISTS);
                if ("0".equals(askListExists)) {
                    getView().setVisible(Boolean.FALSE, "askpanel");
                    getView().setVisible(Boolean.TRUE, "flexaskfilenodata");
                }
                break;
            case "askup":
                // Collapsing also hides the no-data panel, so the next expand decides it again
                // from the cache flag.
                getView().setVisible(Boolean.FALSE, "askpanel", "askup", "flexaskfilenodata");
                getView().setVisible(Boolean.TRUE, "askdown");
                break;
            case "askenter":
                showMobAskDetail("ask_billlistap_all");
                break;
            case "askenter_had":
                showMobAskDetail("ask_billlistap");
                break;
            default:
                break;
        }
    }

    /**
     * 打开移动端详情页面
     */
    private void showMobAskDetail(String ctlKey) {
        //查询数据
        Long detailsId = getDetailsId(ctlKey);
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("hdm_askdetail_layout");
        formShowParameter.setStatus(OperationStatus.VIEW);
        //以模态窗口显示
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //设置参数
        formShowParameter.setCustomParam("detailsId", detailsId);
        getView().showForm(formShowParameter);
    }

    /**
     * 获取当前选择行
     */
    private Long getDetailsId(String ctlKey) {
        BillList billList = (BillList) getView().getControl(ctlKey);
        Object focusRowPkId = billList.getFocusRowPkId();
        // ObjectUtils.isNotEmpty is false for null, so a list with no focused row reaches the
        // KDBizException branch.
        if (ObjectUtils.isNotEmpty(focusRowPkId)) {
            // The cast assumes the list's primary keys are Long values.
            return (Long) focusRowPkId;
        } else {
            throw new KDBizException("can not find focusRowPkId,please contact the administrator");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // All four vectors must be registered here for click to see their keys. The list filters
        // are also attached here, before any list loads data.
        super.registerListener(e);
        Vector askDown = (Vector) this.getControl("askdown");
        Vector askUp = (Vector) this.getControl("askup");
        Vector askEnter = (Vector) this.getControl("askenter");
        Vector askEnterHad = (Vector) this.getControl("askenter_had");
        askDown.addClickListener(this);
        askUp.addClickListener(this);
        askEnter.addClickListener(this);
        askEnterHad.addClickListener(this);
        // The same employee id is read again in showAskList and showAskResult, so the tabs, the
        // existence check and the result all cover one employee.
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParams().get("employee");
        registerAskList(employeeId);
    }

    /**
     * 注册调查问卷评语list
     */
    private void registerAskList(Long employeeId) {
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        // Each enum value names one list control through getAskNumber, and each of those lists
        // gets its own filter listener and row-click listener.
        for (RegFeedbackTabEnum feedbackTabEnum : RegFeedbackTabEnum.values()) {
            initTabData(employeeFilter, feedbackTabEnum);
        }
    }

    /**
     * 列表数据刷新
     */
    private void initTabData(QFilter employeeFilter, RegFeedbackTabEnum feedbackTabEnum) {
        BillList askBillList = (BillList) this.getView().getControl(feedbackTabEnum.getAskNumber());
        // "1" and "0" are the answered opinion values, matching the yes and no branches in the
        // detail form.
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("0");
        // Every tab gets the employee and isnewest conditions. The no-feedback list also excludes
        // opinions 1 and 0, the fed-back list keeps only those two, and any other list, such as
        // the all-rows tab, gets just the two base conditions.
        askBillList.addSetFilterListener((SetFilterEvent setFilterEvent) -> {
                    QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
                    setFilterEvent.getQFilters().add(employeeFilter);
                    setFilterEvent.getQFilters().add(isNew);
                    if (feedbackTabEnum.getAskNumber().equals("ask_billlistap_no")) {
                        //未反馈
                        QFilter opinionFilter = new QFilter("opinion", "not in", list);
                        setFilterEvent.getQFilters().add(opinionFilter);
                    } else if (feedbackTabEnum.getAskNumber().equals("ask_billlistap")) {
                        QFilter opinionFilter = new QFilter("opinion", "in", list);
                        setFilterEvent.getQFilters().add(opinionFilter);
                    }
                }
        );
        askBillList.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                ListRowClickListener.super.listRowClick(evt);
                // The tapped row's primary key is kept as a string in the page cache, so it
                // persists across requests of this page.
                RegAskDetailsMobPlugin.this.getView().getPageCache().put("CURRENT_SELECT_ROW_ID", evt.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
            }
        });
    }

    /**
     * Tab titles are set after binding because they use the row counts that the bound lists
     * report.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setTabName();
    }

    /**
     * page tab text
     */
    private void setTabName() {
        TabPage allFeedbackTab = (TabPage) getView().getControl("tab_allfeedback");
        //“全部”
        LocaleString allName = new LocaleString(ResManager.loadKDString("全部", "RegAskDetailsMobPlugin_1", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapAll = (BillList) getView().getControl("ask_billlistap_all");
        // With zero rows the list is swapped for defaultpanel, and the title still shows the
        // count, for example "(0)". The other two tabs follow the same pattern with their own
        // default panels.
        int allDataCount = billlistapAll.getListModel().getDataCount();
        if (allDataCount <= 0) {
            getView().setVisible(Boolean.TRUE, "defaultpanel");
            getView().setVisible(Boolean.FALSE, "ask_billlistap_all");
        }
        allFeedbackTab.setText(getTabPageName(allName, allDataCount));
        TabPage noFeedbackTab = (TabPage) getView().getControl("tab_nofeedback");
        //未反馈
        LocaleString noName = new LocaleString(ResManager.loadKDString("未反馈", "RegAskDetailsMobPlugin_2", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapNo = (BillList) getView().getControl("ask_billlistap_no");
        int noDataCount = billlistapNo.getListModel().getDataCount();
        noFeedbackTab.setText(getTabPageName(noName, noDataCount));
        if (noDataCount <= 0) {
            getView().setVisible(Boolean.TRUE, "defaultpanel1");
            getView().setVisible(Boolean.FALSE, "ask_billlistap_no");
        }
        TabPage feedbackTab = (TabPage) getView().getControl("tab_feedback");
        //已反馈
        LocaleString name = new LocaleString(ResManager.loadKDString("已反馈", "RegAskDetailsMobPlugin_3", "hr-hdm-formplugin", new Object[0]));
        BillList billlistap = (BillList) this.getView().getControl("ask_billlistap");
        int dataCount = billlistap.getListModel().getDataCount();
        if (dataCount <= 0) {
            getView().setVisible(Boolean.TRUE, "defaultpanel2");
            getView().setVisible(Boolean.FALSE, "ask_billlistap");
        }
        feedbackTab.setText(getTabPageName(name, dataCount));
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The order matters: setDefaultControl hides everything first, showAskList then shows or
        // hides the file panels, and showAskResult reveals at most one result label.
        super.beforeBindData(e);
        setDefaultControl();
        showAskList();
        showAskResult();
    }

    /**
     * 设置默认空值控件
     */
    private void setDefaultControl() {
        getView().setVisible(Boolean.FALSE, "defaultpanel", "defaultpanel1", "defaultpanel2");
        // Both result labels start hidden, so if the employee has no result record neither label
        // appears.
        getView().setVisible(Boolean.FALSE, "askpanel", "askup", "flexaskfilenodata", "lbaskresult0", "lbaskresult1");
    }

    /**
     * 页签名称后附加数据条数
     */
    private LocaleString getTabPageName(LocaleString name, int count) {
        // The name is formatted through %s and so uses the LocaleString's toString; a count of 3
        // appends "(3)".
        return new LocaleString(String.format("%s(%s)", name, count));
    }

    /**
     * 展示调查问卷打分结果
     */
    private void showAskResult() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Long employeeId = (Long) customParams.get("employee");
        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("hdm_regaskresult");
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        DynamicObject[] results = resultHelper.loadDynamicObjectArray(new QFilter[]{employeeFilter});
        // With no result rows the labels keep their hidden state. With several rows, only the
        // first one decides which label shows.
        if(results.length>0){
            DynamicObject dynamicObject=Arrays.stream(results).findFirst().get();
            String result=dynamicObject.getString("askresult");
            // "1" shows lbaskresult1, "0" shows lbaskresult0, and a blank or any other value hides
            // both.
            if(StringUtils.isNotBlank(result)&&"1".equals(result)){
                getView().setVisible(true,"lbaskresult1");
                getView().setVisible(false,"lbaskresult0");
            }else if(StringUtils.isNotBlank(result)&&"0".equals(result)){
                getView().setVisible(true,"lbaskresult0");
                getView().setVisible(false,"lbaskresult1");
            }else{
                getView().setVisible(false,"lbaskresult0","lbaskresult1");
            }

        }
    }


    /**
     * 展示调查问卷list
     */
    private void showAskList() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Long employeeId = (Long) customParams.get("employee");
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regaskdetails");
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
        // This uses the same employee and isnewest conditions that every tab list applies, so it
        // is true exactly when the all-rows tab has data.
        boolean askList = detailHelper.isExists(new QFilter[]{employeeFilter, isNew});
        // Tab list filters are registered in registerListener on every request.
        if (askList) {
            getView().setVisible(Boolean.FALSE, "flexaskfilenodata");
            getView().setVisible(Boolean.TRUE, "flexaskfile", "advcontoolbarap");
        } else {
            //没有调查问卷数据的情况
            getView().setVisible(Boolean.FALSE, "askpanel", "lbaskresult0", "lbaskresult1");
            // The flag is read by the askdown click, which shows the no-data panel instead of the
            // questionnaire panel.
            getPageCache().put(ASK_LIST_EXISTS, "0");
        }

    }
}
