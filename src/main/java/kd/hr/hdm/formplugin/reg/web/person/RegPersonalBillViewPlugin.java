/*
 * Builds a read-only confirmation page for one employee from the form's "employee", "person" and
 * "ermanfile" custom parameters, and serves its toolbars, ask and exam lists, tip cards and child
 * forms. createNewData fills a fresh entity and writes state to the page cache: the status code,
 * superior, charge and tutor lists as JSON, and later "isQuit" and the clicked row id.
 * beforeBindData and afterBindData read that cache to decide which panels and toolbar items show.
 * Clicks, operations and closed child forms then validate, open the ask, exam, key-event or
 * application forms, and reload the affected panel with a status fetched fresh from the service.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegDetailInfoHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.RegTraceHelper;
import kd.hr.hdm.business.reg.RegTraceServiceHelper;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.util.RegStatusUtil;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularValidatUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 个人转正页面
 */

public class RegPersonalBillViewPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    /**
     * Page cache key holding the primary key, as a string, of the row last clicked in either the
     * ask list or the exam list. Both lists write this one key, and beforeDoOperation and
     * viewExamScore read it.
     */
    private static final String CURRENT_SELECT_ROW_ID = "CURRENT_SELECT_ROW_ID";
    private static final String TOOLBARAP = "toolbarap";
    private static final String TOOLBARAP_KEYEVENT = "toolbarap_keyevent";
    private static final String BAR_INQUIRE = "bar_inquire";
    private static final String BAR_APPRAISAL = "bar_appraisal";
    private static final String BAR_APPROVE = "bar_approve";
    private static final String BAR_DIRECTREG = "bar_directreg";
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BAR_EXTENDED = "bar_extended";
    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";
    private static final String LBL_ADD = "lbl_add";// 从功能清单添加标签
    private static final String CALLBACKID_MYCALLBACK = "mycallback";// 添加关键事件回调
    /**
     * Page cache key for the status code string ("1010" to "1050") that createNewData stores; the
     * binding events and the failure paths of addRegAsk and addRegExam read it back.
     */
    private static final String REGULAR_STATUS = "regularStatus";

    private static final String FLEX_REGING = "flexreging";
    private static final String FLEX_ENDREG = "flexendreg";

    private static final String BILLLIST_ASK = "ask_billlistap";
    private static final String FLEX_ASKFILE = "flexaskfile";
    private static final String FLEX_ASKFILE_NODATA = "flexaskfilenodata";
    private static final String LBL_NEW = "newlabel";// 添加问询标签
    private static final String ADV_CONTROLAP = "advcontoolbarap";
    private static final String ADD_ASK = "add_ask"; // 添加问询
    private static final String REFRESH_ASK = "refresh_ask"; // 刷新问询
    private static final String REFRESH_EXAM = "refresh_exam"; // 刷新考核
    private static final String BTN_URGE = "btn_urge"; // 催办
    private static final String BTN_RETRACT = "btn_retract"; // 撤回
    private static final String ASK_PANEL = "advconchildpanelap1";

    private static final String BILLLIST_EXAM = "exam_billlistap";
    private static final String ADD_EXAM = "add_exam"; // 添加考核
    private static final String LBL_NEW_EXAM = "newlabel_exam";// 添加考核标签
    private static final String BTN_URGE_EXAM = "btn_urge_exam"; // 催办
    private static final String BTN_RETRACT_EXAM = "btn_retract_exam"; // 撤回
    private static final String BTN_VIEWSCORE = "btn_viewscore"; // 查看评分
    private static final String EXAM_PANEL = "advconchildpanelap2";

    private static String FLEXNODATA = "flexnodata";
    private static String FLEXCONTENT = "flexcontent";

    private static final String OP_URGE_ASK = "urgeask";
    private static final String OP_RETRACT_ASK = "retractask";
    private static final String OP_URGE_EXAM = "urgeexam";
    private static final String OP_RETRACT_EXAM = "retractexam";
    private static final String OP_INQUIRE = "inquire";
    private static final String OP_APPRAISAL = "appraisal";
    private static final String OP_APPROVE = "approve";
    /**
     * Set by createNewData from the card-field service and read by beforeBindData; when it is null
     * or empty, beforeBindData skips loading the charge and superior info.
     */
    private List<Map<String, Object>> ermanfileList = null;

    /**
     * Each entry does two jobs: it is the page cache key under which createNewData stores that
     * list as JSON, and it is the prefix of the image control that gets a tips listener, such as
     * "superior" giving "superiorimage1".
     */
    private static final String[] BUSINESS_CARD_ARR={"superior","charge"};

    private static final Log LOGGER = LogFactory.getLog(RegPersonalBillViewPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(TOOLBARAP);
        addItemClickListeners(TOOLBARAP_KEYEVENT);
        addItemClickListeners(ADV_CONTROLAP, ADV_CONTROLAP + "1");
        addClickListeners(LBL_ADD, LBL_NEW, LBL_NEW_EXAM, BTN_URGE, BTN_RETRACT, BTN_URGE_EXAM, BTN_RETRACT_EXAM, BTN_VIEWSCORE);
        Arrays.stream(BUSINESS_CARD_ARR).forEach(this::addTipsListener);
        registerAskList();
        registerExamList();
    }

    /**
     * Creates a new "hdm_personregview" instance instead of loading one, and fills it only from
     * services. The order matters: the status is cached first, the card fields then fill the cache
     * and labels, and the base info, tutor, ask result and exam result are written into the entity
     * last.
     */
    public void createNewData(BizDataEventArgs e) {
        Object entity = EntityMetadataCache.getDataEntityType("hdm_personregview").createInstance();
        e.setDataEntity(entity);
        // 初始化从页面获得的值
        Long employeeId = getCustomId("employee");
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        // Cached so that later requests on this page can read the status without calling the
        // service again.
        getView().getPageCache().put(REGULAR_STATUS, regularStatus);
        getView().setStatus(OperationStatus.VIEW);

        // 初始化任职经历对象信息
        Long erManFileId = getCustomId("ermanfile");
        List<Long> erManFileIdList = new ArrayList<>();
        erManFileIdList.add(erManFileId);
        // The service takes a one-element list of ids and returns a list of maps; only the first
        // map is used below.
        ermanfileList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getCardFields",
                new Object[]{erManFileIdList});
        if (!CollectionUtils.isEmpty(ermanfileList)) {
            Map<String, Object> ermanfile = ermanfileList.get(0);
            List<Map<String, Object>> superiorList = (List<Map<String, Object>>) ermanfile.get("superiorinfo");
            List<Map<String, Object>> chargeList = (List<Map<String, Object>>) ermanfile.get("chargeinfo");
            if (!CollectionUtils.isEmpty(superiorList)) {
                // Stored as JSON because the page cache holds strings. buildSupAndTutorParameter
                // and beforeShowTips parse it back; the "charge" entry is read only by
                // beforeShowTips.
                getPageCache().put("superior", JSONObject.toJSONString(superiorList));
            }
            if (!CollectionUtils.isEmpty(chargeList)) {
                getPageCache().put("charge", JSONObject.toJSONString(chargeList));
            }
            // 加载人员基本信息
            RegPeronalBillHelper.getInstance().loadCommonPersonInfo(ermanfile, getView());
            loadErmanFilePanel(ermanfile, (DynamicObject) entity);
        }

        // 加载实体数据
        RegPeronalBillHelper.getInstance().loadRegularBaseInfo(employeeId, regularStatus, (DynamicObject) entity, getView());
        loadEmptutorInfo(employeeId, (DynamicObject) entity);
        loadRegularAskPage(employeeId, (DynamicObject) entity);
        loadRegularAppraisalPage(employeeId, (DynamicObject) entity);
    }

    /**
     * Computes whether the employee has quit and caches it as "true" or "false" under "isQuit".
     * hiddenBtnByIsQuit reads that entry in afterBindData, so this step has to run first. The
     * key-event panel and the visibility of both lists are decided here too.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        if (!CollectionUtils.isEmpty(ermanfileList)) {
            Map<String, Object> erManfile = ermanfileList.get(0);
            RegPeronalBillHelper.getInstance().loadChargeInfoAndSup(erManfile, getView());
        }
        String regularStatus = getPageCache().get(REGULAR_STATUS);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Reads the parameter directly as a Long, unlike the getCustomId path used elsewhere.
        boolean isQuit = this.isQuit((Long) formShowParameter.getCustomParam("employee"));
        getPageCache().put("isQuit", String.valueOf(isQuit));
        loadKeyEventPanel();
        showAskList(regularStatus, isQuit);
        showExamList(regularStatus, isQuit);
    }

    /**
     * 是否已离职
     *
     * @param employeeId
     * @return
     */
    private boolean isQuit(Long employeeId) {
        // Returns true only when the labour relation status class equals LabRelConstants.QUIT.
        // Because equals is called on the constant, a null status gives false.
        Long laborrelStatus = RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId);
        if (LabRelConstants.QUIT.equals(laborrelStatus)) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在问询记录
     * @param regularStatus
     * @param isQuit
     */
    private void showAskList(String regularStatus, boolean isQuit) {
        // Uses the same two filters (this employee, isnewest = true) as the list's own
        // SetFilterListener. The no-data panel therefore shows exactly when the list would have no
        // rows.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regaskdetails");
        Long bemployee = (Long) getView().getFormShowParameter().getCustomParam("employee");
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        QFilter isNew = new QFilter("isnewest", "=", true);
        boolean askList = detailHelper.isExists(new QFilter[]{employeeFilter, isNew});
        if (askList) {
            // 如果存在历史记录，则显示问询列表，否则显示暂无数据界面
            getView().setVisible(false, FLEX_ASKFILE_NODATA);
            getView().setVisible(true, FLEX_ASKFILE, ADV_CONTROLAP);
            this.registerAskList();
        } else {
            getView().setVisible(false, FLEX_ASKFILE, ADV_CONTROLAP);
            getView().setVisible(true, FLEX_ASKFILE_NODATA);
        }
        // "1040" and "1050" are the statuses that hideViewByBillStatus marks as completed and
        // terminated.
        boolean regComplete = HRStringUtils.equals(regularStatus, "1040") ||
                HRStringUtils.equals(regularStatus, "1050");
        // For example, status "1020" with isQuit false shows FLEX_REGING and the add and refresh
        // items. Status "1050", or any status with isQuit true, shows only FLEX_ENDREG.
        if (regComplete || isQuit) {
            // 已转正或已结束状态不可添加
            getView().setVisible(false, FLEX_REGING, ADD_ASK, REFRESH_ASK);
            getView().setVisible(true, FLEX_ENDREG);
        } else {
            getView().setVisible(false, FLEX_ENDREG);
            getView().setVisible(true, FLEX_REGING, ADD_ASK, REFRESH_ASK);
        }
    }


    /**
     * 问询记录页面
     */
    private void registerAskList() {
        // Adds a filter listener, a cell-formatting listener and a row-click listener to the ask
        // list. It is called from registerListener, and again from showAskList whenever records
        // exist.
        IFormView view = this.getView();
        Long bemployee = (Long) getView().getFormShowParameter().getCustomParam("employee");
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        BillList askBillList = (BillList) this.getView().getControl(BILLLIST_ASK);
        // Restricts the list to this employee's newest records and sorts them with the most
        // recently modified first.
        askBillList.addSetFilterListener(new SetFilterListener() {
            @Override
            public void setFilter(SetFilterEvent setFilterEvent) {
                QFilter isNew = new QFilter("isnewest", "=", true);
                setFilterEvent.getQFilters().add(employeeFilter);
                setFilterEvent.getQFilters().add(isNew);
                setFilterEvent.setOrderBy("fmodifytime desc");
            }
        });
        askBillList.addPackageDataListener(new Consumer<PackageDataEvent>() {
            @Override
            public void accept(PackageDataEvent packageDataEvent) {
                AbstractColumnDesc columnDesc = (AbstractColumnDesc) packageDataEvent.getSource();
                DynamicObject rowObject = packageDataEvent.getRowData();
                switch (columnDesc.getFieldKey()) {
                    // A row with neither a comment nor an opinion shows the localized "not fed
                    // back" text in the comment column; otherwise the stored value is kept.
                    case "comment":
                        String comment = rowObject.getString("comment");
                        String opinion = rowObject.getString("opinion");
                        if (HRStringUtils.isEmpty(comment) && HRStringUtils.isEmpty(opinion)) {
                            String value = ResManager.loadKDString("未反馈", "RegPersonalBillViewPlugin_18", "hr-hdm-formplugin");
                            packageDataEvent.setFormatValue(value);
                        }
                        break;
                    // In the ask list this column is always formatted as true. The exam list
                    // instead takes the value from a custom parameter.
                    case "visible":
                        boolean visible = true;
                        packageDataEvent.setFormatValue(visible);
                        break;
                    // A blank picture path is replaced by the default person image. The case then
                    // falls through to default, which does nothing.
                    case "askperson.picturefield":
                        if (StringUtils.isBlank((String) packageDataEvent.getFormatValue())) {
                            packageDataEvent.setFormatValue("/images/pc/emotion/default_person_82_82.png");
                        }
                    default:
                }
            }
        });

        askBillList.addListRowClickListener(new ListRowClickListener() {

            @Override
            public void listRowClick(ListRowClickEvent evt) {
                // A click with no selected row leaves the previously cached id in place.
                if (!Objects.isNull(evt.getCurrentListSelectedRow())) {
                    view.getPageCache().put(CURRENT_SELECT_ROW_ID,
                            evt.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
                }
            }
        });
    }

    /**
     * 是否存在考核记录
     * @param regularStatus
     * @param isQuit
     */
    private void showExamList(String regularStatus, boolean isQuit) {
        // Mirrors showAskList for "hdm_regexamdetails" with the exam panel's own control keys: the
        // fieldset, the list and "advcontoolbarap1" show when newest records exist, and
        // "flexexamfilenodata" shows otherwise.
        IFormView view = this.getView();
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regexamdetails");
        Long bemployee = (Long) getView().getFormShowParameter().getCustomParam("employee");
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        QFilter isNew = new QFilter("isnewest", "=", true);
        boolean examList = detailHelper.isExists(new QFilter[]{employeeFilter, isNew});
        if (examList) {
            // 如果存在历史记录，则显示考核列表，否则显示暂无数据界面
            getView().setVisible(false, "flexexamfilenodata");
            getView().setVisible(true, "fieldsetpanelap3", BILLLIST_EXAM, ADV_CONTROLAP + "1");
            this.registerExamList();
        } else {
            getView().setVisible(false, "fieldsetpanelap3", BILLLIST_EXAM, ADV_CONTROLAP + "1");
            getView().setVisible(true, "flexexamfilenodata");
        }
        boolean regComplete = HRStringUtils.equals(regularStatus, "1040") ||
                HRStringUtils.equals(regularStatus, "1050");
        // The same rule as the ask panel: a completed or terminated status, or a quit employee,
        // hides the add and refresh items and shows the ended panel.
        if (regComplete || isQuit) {
            // 已转正或已结束状态不可添加
            getView().setVisible(false, "flexreging_exam", ADD_EXAM, REFRESH_EXAM);
            getView().setVisible(true, "flexendreg_exam");
        } else {
            getView().setVisible(false, "flexendreg_exam");
            getView().setVisible(true, "flexreging_exam", ADD_EXAM, REFRESH_EXAM);
        }
    }

    /**
     * 考核记录页面
     */
    private void registerExamList() {
        // Same listener set as registerAskList, attached to the exam list; the row-click listener
        // writes the same shared CURRENT_SELECT_ROW_ID key.
        IFormView view = this.getView();
        Long bemployee = (Long) getView().getFormShowParameter().getCustomParam("employee");
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        BillList examBillList = (BillList) this.getView().getControl(BILLLIST_EXAM);
        examBillList.addSetFilterListener(new SetFilterListener() {
            @Override
            public void setFilter(SetFilterEvent setFilterEvent) {
                QFilter isNew = new QFilter("isnewest", "=", true);
                setFilterEvent.getQFilters().add(employeeFilter);
                setFilterEvent.getQFilters().add(isNew);
                setFilterEvent.setOrderBy("fmodifytime desc");
            }
        });
        examBillList.addPackageDataListener(new Consumer<PackageDataEvent>() {
            @Override
            public void accept(PackageDataEvent packageDataEvent) {
                AbstractColumnDesc columnDesc = (AbstractColumnDesc) packageDataEvent.getSource();
                DynamicObject rowObject = packageDataEvent.getRowData();
                switch (columnDesc.getFieldKey()) {
                    case "comment":
                        String comment = rowObject.getString("comment");
                        String opinion = rowObject.getString("opinion");
                        if (HRStringUtils.isEmpty(comment) && HRStringUtils.isEmpty(opinion)) {
                            String value = ResManager.loadKDString("未反馈", "RegPersonalBillViewPlugin_18", "hr-hdm-formplugin");
                            packageDataEvent.setFormatValue(value);
                        }
                        break;
                    case "visible":
                        // The column value comes from the "visible" custom parameter of this
                        // page's show parameter and is unboxed from a Boolean.
                        boolean visible = (Boolean) view.getFormShowParameter().getCustomParam("visible");
                        packageDataEvent.setFormatValue(visible);
                        break;
                    case "examperson.picturefield":
                        if (StringUtils.isBlank((String) packageDataEvent.getFormatValue())) {
                            packageDataEvent.setFormatValue("/images/pc/emotion/default_person_82_82.png");
                        }
                    default:
                }
            }
        });

        examBillList.addListRowClickListener(new ListRowClickListener() {

            @Override
            public void listRowClick(ListRowClickEvent evt) {
                if (!Objects.isNull(evt.getCurrentListSelectedRow())) {
                    view.getPageCache().put(CURRENT_SELECT_ROW_ID,
                            evt.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
                }
            }
        });
    }


    /**
     * The status comes from the page cache written in createNewData, not from the service. Toolbar
     * visibility is settled first, then the status label is rebuilt.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String regStatus = getView().getPageCache().get(REGULAR_STATUS);
        Long employeeId = getCustomId("employee");
        hideViewByBillStatus(employeeId, regStatus);
        setRegStatusLabel();
    }

    /**
     * 显示转正流程状态
     */
    private void setRegStatusLabel() {
        // Builds LabelAp metadata at run time and replaces the "regstatus" control through
        // updateControlMetadata, so the text, colours, border and padding all change together.
        String regStatus = getView().getPageCache().get(REGULAR_STATUS);
        IFormView formView = getView();
        String content = RegStatusUtil.getRegStatusDesc(regStatus);
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey("regstatus");
        statusLabel.setName(new LocaleString(content));
        Style style = new Style();
        Border border = new Border();
        String borderColor = "";
        style.setBorder(border);
        //设置状态字颜色
        switch (regStatus == null ? "" : regStatus) {
            case "1010":
                statusLabel.setForeColor("#FF991C");
                statusLabel.setBackColor("#FFFBF2");
                borderColor = "#FFCB78";
                break;
            case "1020":
            case "1030":
                statusLabel.setForeColor("#276FF5");
                statusLabel.setBackColor("#F2F9FF");
                borderColor = "#85B8FF";
                break;
            case "1040":
                statusLabel.setForeColor("#1BA854");
                statusLabel.setBackColor("#F2FFF5");
                borderColor = "#6DD18E";
                break;
            case "1050":
                statusLabel.setForeColor("#666666");
                statusLabel.setBackColor("#F5F5F5");
                borderColor = " #CCCCCC";
                break;
            default:
                break;
        }
        // For example, status "1040" gives "1px_solid_#6DD18E" on all four sides; an unknown
        // status gives "1px_solid_".
        String borderType = "1px_solid_" + borderColor;
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setTop("2px");
        padding.setBottom("2px");
        padding.setLeft("8px");
        padding.setRight("8px");
        style.setPadding(padding);
        statusLabel.setStyle(style);
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * The quit check and, for the refresh items, the status are fetched fresh on every click
     * rather than read from the cache. Item keys other than the three cases do nothing here.
     */
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        String regStatus = "";
        Long employeeId = this.getCustomId("employee");
        boolean isQuit = isQuit(employeeId);
        switch (itemKey) {
            case BAR_ADDKEYEVENT:
                this.openKeyEvent();
                break;
            case REFRESH_ASK:
                regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
                refreshAskPanel(regStatus, isQuit, employeeId);
                break;
            case REFRESH_EXAM:
                regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
                refreshExamPanel(regStatus, isQuit, employeeId);
                break;
            default:
                break;
        }
    }

    /**
     * 添加考核记录
     */
    private void addRegExam() {
        // Validates the employee's status first. On failure it shows the message and redraws the
        // exam panel from the cached status. On success it opens "hdm_examperson" modally with
        // employee, person, ermanfile, superior and tutor, under callback id "hdm_examperson",
        // which closedCallBack handles.
        FormShowParameter currentForm = this.getView().getFormShowParameter();
        Long employeeId = (Long) currentForm.getCustomParam("employee");
        Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateExamRegStatus(employeeId, getView());
        // Boolean.parseBoolean returns false for null or any text other than "true" (in any case),
        // so a missing "validateResult" entry counts as a failure.
        Boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
        if (!flag) {
            String msg = validate.get("msg");
            String regStatus = getPageCache().get(REGULAR_STATUS);
            boolean isQuit = isQuit(employeeId);
            this.getView().showErrorNotification(msg);
            this.refreshExamPanel(regStatus, isQuit, employeeId);
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hdm_examperson");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee", currentForm.getCustomParam("employee"));
        showParameter.setCustomParam("person", currentForm.getCustomParam("person"));
        showParameter.setCustomParam("ermanfile", currentForm.getCustomParam("ermanfile"));
        buildSupAndTutorParameter(showParameter);
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_examperson"));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case LBL_ADD:
                this.openKeyEvent();
                break;
            case BTN_VIEWSCORE:
                this.viewExamScore();
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        String detailsId = getView().getPageCache().get(CURRENT_SELECT_ROW_ID);
        Long erManFileId = this.getCustomId("ermanfile");
        Map<String, String> validateResult = new HashMap<>();
        Boolean flag = true;
        OperateOption option = operate.getOption();
        // For example, "retractexam" with no row clicked yet shows "Please select a row first" and
        // cancels. The return also skips the option variables set at the end.
        boolean needRow = OP_URGE_ASK.equals(operateKey) || OP_RETRACT_ASK.equals(operateKey)
                || OP_URGE_EXAM.equals(operateKey) || OP_RETRACT_EXAM.equals(operateKey);
        if (needRow && StringUtils.isBlank(detailsId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择一行数据。", "RegPersonalBillViewPlugin_19", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }

        switch (operateKey) {
            case OP_URGE_ASK:
                // Long.valueOf needs a clicked row here. A missing row is refused before the
                // switch.
                validateResult = RegCommonValidatorHelper.getInstance().validateUrgeAsk(Long.valueOf(detailsId), employeeId);
                flag = Boolean.parseBoolean(validateResult.get("validateResult"));
                if (!flag) {
                    this.getView().showErrorNotification(validateResult.get("msg"));
                    args.setCancel(true);
                    break;
                }
                // Runs before the operation executes, so the id it returns can travel with the
                // operation in its option.
                Long newMessageId = RegDetailInfoHelper.getInstance().urgeRegAsk(detailsId, erManFileId);
                // String.valueOf on a null Long gives the text "null".
                option.setVariableValue("newMessageId", String.valueOf(newMessageId));
                break;
            case OP_RETRACT_ASK:
                validateResult = RegCommonValidatorHelper.getInstance().validateRetractAsk(Long.valueOf(detailsId));
                flag = Boolean.parseBoolean(validateResult.get("validateResult"));
                if (!flag) {
                    this.getView().showErrorNotification(validateResult.get("msg"));
                    args.setCancel(true);
                }
                break;
            case OP_URGE_EXAM:
                validateResult = RegCommonValidatorHelper.getInstance().validateUrgeExam(Long.valueOf(detailsId), employeeId);
                flag = Boolean.parseBoolean(validateResult.get("validateResult"));
                if (!flag) {
                    this.getView().showErrorNotification(validateResult.get("msg"));
                    args.setCancel(true);
                    break;
                }
                Long examMsgId = RegDetailInfoHelper.getInstance().urgeRegExam(detailsId, erManFileId);
                option.setVariableValue("newMessageId", String.valueOf(examMsgId));
                break;
            case OP_RETRACT_EXAM:
                validateResult = RegCommonValidatorHelper.getInstance().validateRetractExam(Long.valueOf(detailsId));
                flag = Boolean.parseBoolean(validateResult.get("validateResult"));
                if (!flag) {
                    this.getView().showErrorNotification(validateResult.get("msg"));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
        // For operations that need no row, this value can be null.
        option.setVariableValue(CURRENT_SELECT_ROW_ID, detailsId);
        option.setVariableValue("ermanfile", String.valueOf(erManFileId));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        Long employeeId = getCustomId("employee");
        boolean isQuit = isQuit(employeeId);
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OP_URGE_ASK:
                    this.getView().showSuccessNotification(ResManager.loadKDString("已发送问询催办", "RegPersonalBillViewPlugin_14", "hr-hdm-formplugin"));
                    this.refreshAskPanel(regularStatus, isQuit, employeeId);
                    break;
                case OP_RETRACT_ASK:
                    this.getView().showSuccessNotification(ResManager.loadKDString("撤回成功", "RegPersonalBillViewPlugin_13", "hr-hdm-formplugin"));
                    this.refreshAskPanel(regularStatus, isQuit, employeeId);
                    break;

                case OP_URGE_EXAM:
                    this.getView().showSuccessNotification(ResManager.loadKDString("已发送考评催办", "RegPersonalBillViewPlugin_15", "hr-hdm-formplugin"));
                    this.refreshExamPanel(regularStatus, isQuit, employeeId);
                    break;
                case OP_RETRACT_EXAM:
                    this.getView().showSuccessNotification(ResManager.loadKDString("撤回成功", "RegPersonalBillViewPlugin_13", "hr-hdm-formplugin"));
                    this.refreshExamPanel(regularStatus, isQuit, employeeId);
                    break;

                case OP_APPROVE:

                    // 校验license
                    if (!RegPageUtils.haveLicence(this.getCustomId("person"), this.getView())) {
                        // A failed license check ends the method before the application bill
                        // opens.
                        return;
                    }
                    Map<String, Object> focusRowMap = new HashMap<>();
                    focusRowMap.put("employee", employeeId);
                    focusRowMap.put("regstatus", regularStatus);
                    // Passes the employee and the fresh status in a map to the list-level employee
                    // check before the bill opens.
                    RegularValidatUtils.validatEmployeeForList(focusRowMap);
                    this.regularApply("hdm_regbasebill",
                            ResManager.loadKDString("转正申请单", "RegPersonalBillViewPlugin_2", "hr-hdm-formplugin"),
                            RegBillTypeEnum.HR.getStatus());
                    break;
                case OP_INQUIRE:
                    this.addRegAsk();
                    break;
                case OP_APPRAISAL:
                    this.addRegExam();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重新加载问询面板
     * @param regularStatus
     * @param isQuit
     * @param employeeId
     */
    private void refreshAskPanel(String regularStatus, boolean isQuit, Long employeeId) {
        // The steps run in order: the ask result is written into the model's entity, visibility is
        // recomputed, and then the container is pushed to the client so the changes appear.
        loadRegularAskPage(employeeId, this.getModel().getDataEntity());
        showAskList(regularStatus, isQuit);
        getView().updateView(ASK_PANEL);
    }

    /**
     * 重新加载考核面板
     * @param regularStatus
     * @param isQuit
     * @param employeeId
     */
    private void refreshExamPanel(String regularStatus, boolean isQuit, Long employeeId) {
        // Same three steps as refreshAskPanel, applied to the exam result and the exam panel
        // container.
        loadRegularAppraisalPage(employeeId, this.getModel().getDataEntity());
        showExamList(regularStatus, isQuit);
        getView().updateView(EXAM_PANEL);
    }

    /**
     * 查看考核评分
     */
    private void viewExamScore() {
        // Uses the row id cached by the list row-click listeners; it is null when no row has been
        // clicked on this page.
        String detailsId = getView().getPageCache().get(CURRENT_SELECT_ROW_ID);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_regexamview");
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("detailsId", detailsId);
        this.getView().showForm(parameter);
    }

    /**
     * 添加问询记录
     */
    private void addRegAsk() {
        // Same flow as addRegExam, using the ask status validator, the "hdm_askperson" form and
        // callback id "hdm_askperson". The employee passed on is the already cast Long.
        FormShowParameter currentForm = this.getView().getFormShowParameter();
        Long employeeId = (Long) currentForm.getCustomParam("employee");
        Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateAskRegStatus(employeeId, getView());
        Boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
        if (!flag) {
            String msg = validate.get("msg");
            String regStatus = getPageCache().get(REGULAR_STATUS);
            boolean isQuit = isQuit(employeeId);
            this.getView().showErrorNotification(msg);
            this.refreshAskPanel(regStatus, isQuit, employeeId);
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hdm_askperson");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("person", currentForm.getCustomParam("person"));
        showParameter.setCustomParam("ermanfile", currentForm.getCustomParam("ermanfile"));
        buildSupAndTutorParameter(showParameter);
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_askperson"));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 构建直接上级和导师参数
     *
     * @param showParameter
     */
    private void buildSupAndTutorParameter(FormShowParameter showParameter) {
        // Re-parses the JSON that createNewData ("superior") and loadEmptutorInfo ("tutor")
        // cached. A blank or absent entry adds no parameter, and the charge list is never passed
        // to child forms.
        String superiorStr = getPageCache().get("superior");
        if (StringUtils.isNotBlank(superiorStr)) {
            List<Map<String, Object>> superiorList = JSONObject.parseObject(superiorStr, new TypeReference<List<Map<String, Object>>>() {
            }, new Feature[0]);
            showParameter.setCustomParam("superior", superiorList);
        }
        String tutorStr = getPageCache().get("tutor");
        if (StringUtils.isNotBlank(tutorStr)) {
            List<Map<String, Object>> tutorList = JSONObject.parseObject(tutorStr, new TypeReference<List<Map<String, Object>>>() {
            }, new Feature[0]);
            showParameter.setCustomParam("tutor", tutorList);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Long employeeId = getCustomId("employee");
        boolean isQuit = isQuit(employeeId);
        String regStatus = "";
        // Closing a child form without return data leaves this null, and no notification is shown.
        Boolean isSuccess = (Boolean) closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "hdm_askperson":
                regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
                refreshAskPanel(regStatus, isQuit, employeeId);
                refreshRegTrace(employeeId);
                if (isSuccess != null && isSuccess) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("发送成功", "RegPersonalBillViewPlugin_17", "hr-hdm-formplugin"));
                }
                break;
            case "hdm_examperson":
                regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
                refreshExamPanel(regStatus, isQuit, employeeId);
                refreshRegTrace(employeeId);
                if (isSuccess != null && isSuccess) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("发送成功", "RegPersonalBillViewPlugin_17", "hr-hdm-formplugin"));
                }
                break;
            default:
        }
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), CALLBACKID_MYCALLBACK)) {
            this.loadKeyEventPanel();
        }
    }

    /**
     * 加载转正流程记录
     * @param employeeId
     */
    private void refreshRegTrace(Long employeeId) {
        // Switches between the trace content and the no-data panel. It then rebuilds the
        // "flexmsgflowlist" control from freshly generated panel metadata.
        boolean isExist = RegTraceServiceHelper.isExistTrace(employeeId);
        if (isExist) {
            getView().setVisible(false, FLEXNODATA);
            getView().setVisible(true, FLEXCONTENT);
        } else {
            getView().setVisible(false, FLEXCONTENT);
            getView().setVisible(true, FLEXNODATA);
        }
        FlexPanelAp askTraceAp = RegTraceHelper.getInstance().createRegMsgFlowPanelAp(employeeId);
        getView().updateControlMetadata("flexmsgflowlist", askTraceAp.createControl());
    }

    /**
     * Opens the bill form in a new main tab. The caption gets "-" plus the person's name, such as
     * the localized application caption followed by "-" and the name, or just the caption when no
     * person is found. The bill type is set on its own and also inside the map given to
     * setCustomParams.
     */
    private void regularApply(String pageKey, String caption, String billType) {
        Long employeeId = this.getCustomId("employee");
        Long personId = this.getCustomId("person");
        Long erManFileId = this.getCustomId("ermanfile");
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(employeeId);
        // personId is 0L when the parameter is absent, and a query that finds nothing leaves the
        // name suffix empty.
        DynamicObject personObj = new HRBaseServiceHelper("hrpi_person").queryOne(personId);
        String personName = personObj == null ? "" : "-" + personObj.getString("name");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption + personName);
        billShowParameter.setCustomParam("regbilltype", billType);
        Map<String, Object> customParamMap = new HashMap<>();
        // Person and employee travel as one-element lists, while ermanfile travels as a single
        // Long.
        customParamMap.put("person", Collections.singletonList(personId));
        customParamMap.put("employee", employeeList);
        customParamMap.put("regbilltype", billType);
        customParamMap.put("ermanfile", erManFileId);
        billShowParameter.setCustomParams(customParamMap);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Uses callback id "mycallback", so closing the key-event form reloads the key-event panel in
     * closedCallBack.
     */
    private void openKeyEvent() {
        Map<String, Object> paramMap = buildKeyEventParamMap();
        ProbationKeyEventService.getInstance().openKeyEventByWeb(this, this.getView(), paramMap, CALLBACKID_MYCALLBACK);
    }

    /**
     * 根据单据状态，显示/隐藏按钮
     *
     * @param regularStatus
     */
    private void hideViewByBillStatus(Long employeeId, String regularStatus) {
        // First hides all six toolbar items, then shows items by status, with a null or empty
        // status treated as "1010". For example, "1010" shows inquire, appraisal, approve and
        // direct; "1020" and "1030" show inquire and appraisal; "1040", "1050" and unknown codes
        // show none. A quit employee then loses all of them.
        initViewState();
        regularStatus = HRStringUtils.isEmpty(regularStatus) ? "1010" :
                regularStatus;
        switch (regularStatus) {
            case "1010":// 未启动转正申请
                getView().setVisible(true, BAR_INQUIRE, BAR_APPRAISAL, BAR_APPROVE, BAR_DIRECTREG);
                break;
            case "1020":// 转正申请中
                getView().setVisible(true, BAR_INQUIRE, BAR_APPRAISAL);
                break;
            case "1030"://考核中
                getView().setVisible(true, BAR_INQUIRE, BAR_APPRAISAL);
                break;
            case "1040"://转正完成,隐藏掉所有相关按钮
            case "1050"://流程终止
            default:
                break;
        }
        hiddenBtnByIsQuit();
    }

    private void hiddenBtnByIsQuit() {
        // Reads the flag that beforeBindData cached; when it is absent, parseBoolean gives false
        // and nothing is hidden.
        boolean isQuit = Boolean.parseBoolean(getPageCache().get("isQuit"));
        if (isQuit) {
            getView().setVisible(false, "bar_directreg", BAR_INQUIRE, BAR_APPRAISAL, BAR_APPROVE, BAR_EXTENDED, BAR_MODIFY);
        }
    }


    /**
     * 默认隐藏所有菜单项
     */
    private void initViewState() {
        // Covers modify and extended too; no status case above turns those two back on.
        getView().setVisible(false, BAR_APPROVE);
        getView().setVisible(false, BAR_DIRECTREG);
        getView().setVisible(false, BAR_MODIFY);
        getView().setVisible(false, BAR_INQUIRE);
        getView().setVisible(false, BAR_APPRAISAL);
        getView().setVisible(false, BAR_EXTENDED);
    }

    /**
     * 加载任职经历信息
     *
     * @param ermanfile
     * @param entity
     */
    private void loadErmanFilePanel(Map<String, Object> ermanfile, DynamicObject entity) {
        // Copies three text values from the card map into their labels, with each value cast to
        // String.
        if (!Objects.isNull(ermanfile)) {
            Label org = (Label) this.getControl("org");
            org.setText((String) ermanfile.get("org"));
            Label affiliateAdminOrg = (Label) this.getControl("affiliateadminorg");
            affiliateAdminOrg.setText((String) ermanfile.get("affiliateadminorg"));
            Label empgroup = (Label) this.getControl("empgroup");
            empgroup.setText((String) ermanfile.get("empgroup"));
        }

    }

    /**
     * 初始化导师信息面板
     *
     * @param employeeId
     * @param entity
     */
    private void loadEmptutorInfo(Long employeeId, DynamicObject entity) {
        // Requests the tutor name, head picture and id for this one employee and uses only the
        // first entry. A tutor_id of 0, or no entry, hides "flexpanelap9". Otherwise the list is
        // cached as "tutor", and the tutor's company, admin org and position are read from the
        // tutor's primary ermanfile.
        List<Map<String, Object>> tutorList =
                (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                        "listBatchPropEmployeeAttachs", new Object[]{Collections.singletonList(employeeId),
                                "tutor.name," + "tutor.headsculpture" + ",tutor_id", "hrpi_emptutor"});
        if (!CollectionUtils.isEmpty(tutorList)) {
            Long tutorId = (Long) tutorList.get(0).get("tutor_id");
            if (tutorId == 0) {
                getView().setVisible(false, "flexpanelap9");
            } else {
                getPageCache().put("tutor", JSONObject.toJSONString(tutorList));
                Map<String, Object> tutor = tutorList.get(0);
                entity.set("tutor", tutor.get("tutor.name"));
                Long tutorId1 = (Long) tutor.get("tutor_id");
                DynamicObject ermanfile =
                        (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile"
                                , new Object[]{tutorId1});
                if (!Objects.isNull(ermanfile)) {
                    DynamicObject empposorgrel = (DynamicObject) ermanfile.get("empposrel");
                    entity.set("tutorenterprise", empposorgrel.getString("company.name"));
                    entity.set("tutoradminorg", empposorgrel.getString("adminorg.name"));
                    String position = empposorgrel.getString("position.name");
                    String stdposition = empposorgrel.getString("stdposition.name");
                    // The standard position wins when it is non-empty; for example, an empty
                    // standard position and a position of "Analyst" store "Analyst".
                    entity.set("tutorposition", StringUtils.isNotEmpty(stdposition) ? stdposition : position);
                }
            }
        } else {
            getView().setVisible(false, "flexpanelap9");
        }
    }

    /**
     * 获取问询结果
     *
     * @param bemployee
     * @param entity
     */
    private void loadRegularAskPage(Long bemployee, DynamicObject entity) {
        // Reads one ask result row for the employee and copies "askresult" into "result". With no
        // row, the entity keeps whatever value it already had, including on refresh.
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        DynamicObject resultObject = RegAskServiceHelper.RESULT_SERVICE_HELPER.queryOne("askresult", employeeFilter);
        if (resultObject != null) {
            String result = resultObject.getString("askresult");
            entity.set("result", result);
        }
    }

    /**
     * 获取转正考核结果
     *
     * @param bemployee
     * @param entity
     */
    private void loadRegularAppraisalPage(Long bemployee, DynamicObject entity) {
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        // Copies the template name, calculation type, score and result from one exam result row.
        // With no row, the fields stay as they were.
        DynamicObject resultObject =
                RegExamServiceHelper.RESULT_SERVICE_HELPER.queryOne("template,examresult,calculatetype,examscore",
                        employeeFilter);
        if (resultObject != null) {
            DynamicObject templete = (DynamicObject) resultObject.get("template");
            entity.set("template", templete.get("name"));
            entity.set("calculatetype", resultObject.get("calculatetype"));
            entity.set("examscore", resultObject.get("examscore"));
            entity.set("examresult", resultObject.get("examresult"));
        }
    }

    /**
     * 加载关键事件面板
     */
    private void loadKeyEventPanel() {
        // Renders the key-event panel into "flexkeyeventmain" using the same parameters that
        // openKeyEvent sends.
        Map<String, Object> paramMap = buildKeyEventParamMap();
        ProbationKeyEventService.getInstance().loadKeyEventPanel(getView(), "flexkeyeventmain", paramMap);
    }

    /**
     * 构建关键事件参数map
     *
     * @return
     */
    private Map<String, Object> buildKeyEventParamMap() {
        // entrydate is read from the model's data entity, so this needs the entity that
        // createNewData created. The status is fetched from the service, not from the cache.
        Map<String, Object> paramMap = new HashMap<>(16);
        Long employeeId = getCustomId("employee");
        paramMap.put("employee", employeeId);
        paramMap.put("person", getCustomId("person"));
        paramMap.put("entrydate", getModel().getDataEntity().get("entrydate"));
        paramMap.put("importsource", "1");
        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        paramMap.put("regstatus", regStatus);
        // 只在"未启动转正申请"的状态下可添加关键事项，其余状态不可见
        if (HRStringUtils.equals("1010", regStatus)) {
            paramMap.put("isvisible", ProbationKeyEventConstants.VISIBLE);
        } else {
            paramMap.put("isvisible", ProbationKeyEventConstants.INVISIBLE);
        }
        return paramMap;
    }

    /**
     * Accepts any parameter whose toString parses as a long, so a Long 123 and a String "123" both
     * give 123L; an absent parameter gives 0L. Text that is not numeric makes Long.valueOf throw
     * NumberFormatException.
     */
    private Long getCustomId(String paramKey) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param) {
            return Long.valueOf(param.toString());
        }
        return 0L;
    }

    /**
     * For a control whose key starts with "superior" or "charge", such as "superiorimage1", takes
     * the first person in that cached JSON list and passes their id, name and number as strings to
     * the tip form. String.valueOf turns a missing map value into "null".
     */
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        for (String businessKey : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(businessKey)) {
                String key = businessKey;
                String leaderStr = getPageCache().get(key);
                // The cache entry exists only when createNewData found a non-empty list under that
                // key.
                List<Map<String, Object>> leaderList = JSONObject.parseObject(leaderStr, new TypeReference<List<Map<String, Object>>>() {
                }, new Feature[0]);
                Map<String, Object> leaderMap = leaderList.get(0);
                formshowParameter.setCustomParam("id", String.valueOf(leaderMap.get("id")));
                formshowParameter.setCustomParam("name", String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number", String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    /**
     * Nothing is needed after a tip shows; the method completes the TipsListener contract.
     */
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * Formats the image control key from the prefix (for example "charge" gives "chargeimage1")
     * and attaches this plugin as its tips listener only when that control exists.
     */
    private void addTipsListener(String  key){
        IFormView formView = this.getView();
        Image image = (Image) formView.getControl(String.format("%simage1",key));
        if(image != null){
            image.addTipsListener(this);
        }
    }
}
