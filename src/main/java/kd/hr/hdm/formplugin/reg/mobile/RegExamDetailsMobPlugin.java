/*
 * Drives a mobile page that shows one employee's exam records, with the employee id taken from the
 * form's "employee" custom parameter and used by the three tab lists and the result block. Before
 * binding, every optional panel is hidden. Then the existence of newest detail rows and the first
 * stored exam result decide what is shown. After binding, each tab's row count is written into its
 * title. Clicks expand or collapse the exam panel, or open a modal detail form for the focused
 * list row, and the page cache carries the no-data flag from binding to later clicks.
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
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegFeedbackTabEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

public class RegExamDetailsMobPlugin extends AbstractMobBillPlugIn {
    public final static String EXAMSCORE = "examscore"; //考试成绩
    public final static String EXAM_LIST_EXISTS = "examListExists";
    public final static String TEMPLATE = "template";
    public final static String CALCULATETYPE = "calculatetype";

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case "examdown":
                // examdown expands and examup collapses, and each swaps which of the two arrows is
                // visible.
                getView().setVisible(Boolean.TRUE, new String[]{"exampanel", "examup", "flexexaminfo"});
                getView().setVisible(Boolean.FALSE, new String[]{"examdown"});
                // If binding found no newest detail rows it cached "0", so the expanded panel is
                // replaced by the no-data block.
                String examListExists = getPageCache().get(EXAM_LIST_EXISTS);
                if ("0".equals(examListExists)) {
                    getView().setVisible(Boolean.FALSE, new String[]{"exampanel", "flexexaminfo"});
                    getView().setVisible(Boolean.TRUE, new String[]{"flexexamfilenodata"});
                }
                break;
            case "examup":
                getView().setVisible(Boolean.FALSE, new String[]{"exampanel", "examup", "flexexamfilenodata", "flexexaminfo"});
                getView().setVisible(Boolean.TRUE, new String[]{"examdown"});
                break;
            case "examenter":
                // examenter opens the detail of the row focused in the all tab; examenter_had
                // opens the row focused in the feedback tab list.
                showMobExamDetail("exam_billlistap_all");
                break;
            case "examenter_had":
                showMobExamDetail("exam_billlistap");
                break;
            default:
                break;
        }
    }

    private void showMobExamDetail(String ctlKey) {
        // Throws before any form is built if the list has no focused row.
        Long detailsId = getDetailsId(ctlKey);
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("hdm_mob_regexam");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The hdm_mob_regexam form opens read-only and receives the row's primary key as its
        // detailsId parameter.
        formShowParameter.setCustomParam("detailsId", detailsId);
        getView().showForm(formShowParameter);
    }

    private Long getDetailsId(String ctlKey) {
        BillList billList = (BillList) getView().getControl(ctlKey);
        Object focusRowPkId = billList.getFocusRowPkId();
        if (ObjectUtils.isNotEmpty(focusRowPkId)) {
            // The primary key is cast straight to Long, so the list's key type must be Long.
            return (Long) focusRowPkId;
        }
        throw new KDBizException("can not find focusRowPkId,please contact the administrator");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector examDown = ((Vector) this.getControl("examdown"));
        Vector examUp = ((Vector) this.getControl("examup"));
        Vector examEnter = (Vector) this.getControl("examenter");
        Vector examEnter_had = (Vector) this.getControl("examenter_had");
        // Without these registrations click() would not be called for the four controls.
        examDown.addClickListener(this);
        examUp.addClickListener(this);
        examEnter.addClickListener(this);
        examEnter_had.addClickListener(this);
        // The same employee parameter is read again in showExamList and showExamResult.
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParams().get("employee");
        registerExamList(employeeId);
    }

    /**
     * Installs filters and a row listener on the list of every RegFeedbackTabEnum tab. This is
     * called from registerListener on every request.
     */
    private void registerExamList(Long employeeId) {
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        for (RegFeedbackTabEnum feedbackTabEnum : RegFeedbackTabEnum.values()) {
            initTabData(employeeFilter, feedbackTabEnum);
        }
    }

    private void initTabData(QFilter employeeFilter, RegFeedbackTabEnum feedbackTabEnum) {
        // getExamNumber gives the key of the BillList control for that tab.
        BillList examBillList = (BillList) getView().getControl(feedbackTabEnum.getExamNumber());
        // Opinion codes "1" and "0" split the tabs: the no-feedback list excludes them, the
        // feedback list keeps only them, and any other tab, such as the all list, gets no opinion
        // filter.
        List<String> list = new ArrayList<String>();
        list.add("1");
        list.add("0");
        // The lambda runs when the list builds its query, so the employee and isnewest filters are
        // appended on each load.
        examBillList.addSetFilterListener(setFilterEvent -> {
            QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
            setFilterEvent.getQFilters().add(employeeFilter);
            setFilterEvent.getQFilters().add(isNew);
            if (feedbackTabEnum.getExamNumber().equals("exam_billlistap_no")) {
                QFilter opinionFilter = new QFilter("opinion", "not in", list);
                setFilterEvent.getQFilters().add(opinionFilter);
            } else if (feedbackTabEnum.getExamNumber().equals("exam_billlistap")) {
                QFilter opinionFilter = new QFilter("opinion", "in", list);
                setFilterEvent.getQFilters().add(opinionFilter);
            }
        });
        examBillList.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent args) {
                ListRowClickListener.super.listRowClick(args);
                // The clicked row's primary key is kept as text in the page cache under
                // CURRENT_SELECT_ROW_ID.
                getView().getPageCache().put("CURRENT_SELECT_ROW_ID", args.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
            }
        });
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so that the list models already hold their row counts.
        setTabName();

    }

    private void setTabName() {
        // 全部
        TabPage allFeedbackTab = getView().getControl("tab_allfeedback");
        LocaleString allName = new LocaleString(ResManager.loadKDString("全部", "RegExamDetailsMobPlugin_1", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapAll = getView().getControl("exam_billlistap_all");
        int allDataCount = billlistapAll.getListModel().getDataCount();
        // An empty list is hidden and its placeholder panel shown: defaultpanel goes with the all
        // list, defaultpanel1 with no-feedback and defaultpanel2 with feedback.
        if (allDataCount <= 0) {
            getView().setVisible(Boolean.TRUE, new String[]{"defaultpanel"});
            getView().setVisible(Boolean.FALSE, new String[]{"exam_billlistap_all"});
        }
        allFeedbackTab.setText(getTabPageName(allName, allDataCount));

        // 未反馈
        TabPage noFeedbackTab = getView().getControl("tab_nofeedback");
        LocaleString noName = new LocaleString(ResManager.loadKDString("未反馈", "RegExamDetailsMobPlugin_2", "hr-hdm-formplugin", new Object[0]));
        BillList billlistapNo = getView().getControl("exam_billlistap_no");
        int noDataCount = billlistapNo.getListModel().getDataCount();
        noFeedbackTab.setText(getTabPageName(noName, noDataCount));
        if (noDataCount <= 0) {
            getView().setVisible(Boolean.TRUE, new String[]{"defaultpanel1"});
            getView().setVisible(Boolean.FALSE, new String[]{"exam_billlistap_no"});
        }

        // 已反馈
        TabPage feedbackTab = getView().getControl("tab_feedback");
        LocaleString name = new LocaleString(ResManager.loadKDString("已反馈", "RegExamDetailsMobPlugin_3", "hr-hdm-formplugin", new Object[0]));
        BillList billlistap = getView().getControl("exam_billlistap");
        int dataCount = billlistap.getListModel().getDataCount();
        if (dataCount <= 0) {
            getView().setVisible(Boolean.TRUE, new String[]{"defaultpanel2"});
            getView().setVisible(Boolean.FALSE, new String[]{"exam_billlistap"});
        }
        feedbackTab.setText(getTabPageName(name, dataCount));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Order matters: setDefaultControl hides everything first, then the next two calls show
        // what their data allows, and showExamResult runs last, so a stored result can reshow a
        // result label that showExamList hid.
        setDefaultControl();
        showExamList();
        showExamResult();
    }

    /**
     * 初始化Control 显隐
     */
    private void setDefaultControl() {
        getView().setVisible(Boolean.FALSE, new String[]{"defaultpanel", "defaultpanel1", "defaultpanel2"});
        getView().setVisible(Boolean.FALSE, new String[]{"exampanel", "examup", "flexexamfilenodata", "flexexaminfo", "lbexamresult0", "lbexamresult1"});
    }

    private LocaleString getTabPageName(LocaleString name, int count) {
        // Uses the string form of name, so a name printing as 全部 with count 3 yields 全部(3).
        return new LocaleString(String.format("%s(%s)", name, count));
    }

    private void showExamResult() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long employeeId = (Long) customParams.get("employee");
        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("hdm_regexamresult");
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        // Loads every result row for the employee, without the isnewest filter the lists use.
        DynamicObject[] results = resultHelper.loadDynamicObjectArray(new QFilter[]{employeeFilter});
        // With no result row nothing changes, and both result labels stay hidden from
        // setDefaultControl.
        if (results.length > 0) {
            // Only the first row loaded is used, and which row comes first depends on the query's
            // order.
            DynamicObject dynamicObject = Arrays.stream(results).findFirst().get();
            String result = dynamicObject.getString("examresult");
            this.getModel().setValue("template", dynamicObject.get("template"));
            this.getModel().setValue("calculatetype", dynamicObject.get("calculatetype"));
            this.getModel().setValue("examscore", dynamicObject.get("examscore"));

            // examresult "1" shows only lbexamresult1, "0" shows only lbexamresult0, and any other
            // value, blank included, hides both.
            if (StringUtils.isNotBlank(result) && "1".equals(result)) {
                getView().setVisible(false, new String[]{"lbexamresult0"});
                getView().setVisible(true, new String[]{"lbexamresult1"});
            } else if (StringUtils.isNotBlank(result) && "0".equals(result)) {
                getView().setVisible(false, new String[]{"lbexamresult1"});
                getView().setVisible(true, new String[]{"lbexamresult0"});
            } else {
                getView().setVisible(false, new String[]{"lbexamresult0", "lbexamresult1"});
            }
        }
    }

    private void showExamList() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long employeeId = (Long) customParams.get("employee");
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regexamdetails");
        QFilter employeeFilter = new QFilter("bemployee", "=", employeeId);
        QFilter isNew = new QFilter("isnewest", "=", Boolean.TRUE);
        // Only existence is checked, using the same employee and isnewest conditions the tab lists
        // apply.
        boolean examList = detailHelper.isExists(new QFilter[]{employeeFilter, isNew});
        if (examList) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexexamfilenodata", "flexexaminfo"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexexamfile", "advcontoolbarap"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"exampanel", "flexexaminfo", "lbexamresult0", "lbexamresult1"});
            // The flag is only written here, and click() reads it when the panel is expanded.
            this.getPageCache().put(EXAM_LIST_EXISTS, "0");
        }
    }
}
