/*
 * Drives the probation key-event panel on a regularization bill and opens the forms for adding or
 * listing key events. loadKeyEventPanel checks whether key events exist for the employee, switches
 * the panel's controls between the empty state and the toolbar state, and embeds a card-view list
 * in the target container. The list's page id is kept in the page cache under keyevent_pageid, so
 * a later load with no records can reshow the list. The open methods show the new-event form:
 * modal on web, floating on mobile, with a close callback to the calling plugin. buildParamMap
 * produces the map these methods read, with the import source fixed to "2".
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.business.repository.RegKeyEventRepository;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;

/**
 * 试用期-关键事件面板接入服务类
 */
public class ProbationKeyEventService {

    /**
     * The class keeps only static constants, so this one eagerly created instance is shared by all
     * callers.
     */
    private static final ProbationKeyEventService instance = new ProbationKeyEventService();

    /**
     * 关键事件工具条标识
     */
    private static final String BAR_ADDKEYEVENT = "bar_addkeyevent";

    /**
     * 关键事件未添加文本块标识
     */
    private static final String FLEX_APPRANNOTHING = "flexappranothing";

    /**
     * 员工自助 - 关键事件文本分页跳转容器标识
     */
    private static final String FLEX_ADDPANELAP = "clickaddflex";

    /**
     * 招转配 - 关键事件文本分页跳转容器标识
     */
    private static final String PROBATION_VIEW_FLEX_ADDPANELAP = "flexpanelap";

    /**
     * 未选中记录 - 关键事件文本文字标识
     */
    private static final String LABEL_NOTHING = "nothinglab";

    /**
     * 招转配 - 关键事件文本文字标识
     */
    private static final String PROBATION_VIEW_LABEL_NOTHING = "labelap6";

    /**
     * 快捷表单视图单据标识
     */
    private static final String FORMID_CARDVIEW = "hdm_cardviewtpl";

    /**
     * 当前pageid
     */
    private static final String KEYEVENT_PAGEID = "keyevent_pageid";

    public static ProbationKeyEventService getInstance() {
        return instance;
    }

    /**
     * 列表选中切换刷新关键事件面板
     *
     * @param parentView  父视图
     * @param targetKey   目标控件标识
     * @param paramMap    参数map
     */
    public void loadKeyEventPanel(IFormView parentView, String targetKey, Map<String, Object> paramMap) {
        // Cast through unboxing: the map must hold a Long under "employee"; a missing key throws
        // NullPointerException and an Integer throws ClassCastException.
        long employeeId = (long) paramMap.get("employee");
        // String.valueOf turns a missing key into "null", which matches neither "1" nor "2", so
        // both import-source branches below are skipped.
        String importSource = String.valueOf(paramMap.get("importsource"));
        QFilter qFilter = new QFilter("bemployee", "=", employeeId);
        // 添加员工自助事件标识
        if ("2".equals(importSource)) {
            // Only self-service ("2") narrows the filter; for any other source every key event of
            // the employee counts, e.g. source "1" for employee 100 filters on bemployee = 100
            // alone.
            qFilter.and(new QFilter("importsource", "=", importSource));
        }
        String regStatus = String.valueOf(paramMap.get("regstatus"));
        // The same filter drives the list shown later, so the empty-state decision and the list
        // contents agree.
        boolean exists = RegKeyEventRepository.getInstance().isExists(new QFilter[]{qFilter});
        if (!exists) {
            // 没有已关联的关键事件时进来
            parentView.setVisible(Boolean.FALSE, BAR_ADDKEYEVENT);
            parentView.setVisible(Boolean.TRUE, FLEX_APPRANNOTHING);
            // Both helpers run, but each acts only for its own source ("1" or "2"), so at most one
            // of them changes anything.
            noRecordStyleSetVisibleForHr(parentView, importSource, regStatus);
            noRecordStyleSetVisibleForEmployee(parentView, importSource);
            // 如果以前打开过或创建过pageid，需要删除原来的pageid，重新创建
            String keyEventPageId = parentView.getPageCache().get(KEYEVENT_PAGEID);
            // A list is reshown only if an earlier load cached its page id; the filtered list
            // replaces what that load left in the container, and dropping the key means the next
            // empty load does not reshow it.
            if (HRStringUtils.isNotEmpty(keyEventPageId)) {
                parentView.getPageCache().remove(KEYEVENT_PAGEID);
                ListShowParameter listShowParameter = buildListShowParameter(targetKey, paramMap, qFilter);
                parentView.showForm(listShowParameter);
            }
        } else {
            // 存在关键事件时进来
            parentView.setVisible(Boolean.FALSE, FLEX_APPRANNOTHING);
            // 招转配已转入的单据添加关键事件按钮不显示
            styleSetVisibleForHr(parentView, importSource, regStatus);
            styleSetVisibleForEmployee(parentView, importSource);
            ListShowParameter listShowParameter = buildListShowParameter(targetKey, paramMap, qFilter);
            // 设置有权限
            listShowParameter.setHasRight(true);
            parentView.showForm(listShowParameter);
            // 获取关键事件列表视图
            parentView.getView(listShowParameter.getPageId());
            // 存入pageid
            parentView.getPageCache().put(KEYEVENT_PAGEID, listShowParameter.getPageId());
        }
    }

    /**
     * Used by both branches of loadKeyEventPanel: an in-container card-view list over
     * hdm_regevent, single-select, carrying the caller's whole map as custom params and the
     * caller's filter object.
     */
    private ListShowParameter buildListShowParameter(String targetKey, Map<String, Object> paramMap, QFilter qFilter) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId(FORMID_CARDVIEW);
        listShowParameter.setBillFormId("hdm_regevent");
        // 构建自定义参数
        listShowParameter.setCustomParams(paramMap);
        // 设置过滤条件，员工id，查询的导入来源
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(qFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setMultiSelect(false);
        return listShowParameter;
    }

    /**
     * @Description 未选中记录 （ 样式设置可见性，招转配）
     * @param view 单据视图
     * @param importSource 导入来源
     * @param regStatus 转正状态
     */
    private void noRecordStyleSetVisibleForHr(IFormView view, String importSource, String regStatus) {
        // 招转配
        if ("1".equals(importSource)) {
            // 状态为1010时展示跳转容器，不展示关键事件文本
            if (HRStringUtils.equals("1010", regStatus)) {
                view.setVisible(Boolean.TRUE, PROBATION_VIEW_FLEX_ADDPANELAP);
                view.setVisible(Boolean.FALSE,PROBATION_VIEW_LABEL_NOTHING);
            } else {
                // Any other status, including a missing one read as "null", shows the text instead
                // of the jump container.
                view.setVisible(Boolean.FALSE, PROBATION_VIEW_FLEX_ADDPANELAP);
                view.setVisible(Boolean.TRUE,PROBATION_VIEW_LABEL_NOTHING);
            }
        }
    }

    /**
     * @Description 未选中记录 （ 样式设置可见性，员工自助）
     * @param view 单据视图
     * @param importSource 导入来源
     */
    private void noRecordStyleSetVisibleForEmployee(IFormView view, String importSource) {
        // 员工自助
        if ("2".equals(importSource)) {
            OperationStatus operationStatus = view.getFormShowParameter().getStatus();
            if (OperationStatus.VIEW.equals(operationStatus)) {
                // 查看状态下隐藏点击添加事件
                view.setVisible(Boolean.FALSE, FLEX_ADDPANELAP);
                view.setVisible(Boolean.TRUE, LABEL_NOTHING);
            } else {
                // Any status other than VIEW, e.g. ADDNEW or EDIT, offers the click-to-add
                // container and hides the text.
                view.setVisible(Boolean.TRUE, FLEX_ADDPANELAP);
                view.setVisible(Boolean.FALSE, LABEL_NOTHING);
            }
        }
    }

    /**
     *@Description   选中记录（样式设置可见性，招转配）
     * @param view 单据视图
     * @param importSource 导入来源
     * @param regStatus 转正状态
     */
    private void styleSetVisibleForHr(IFormView view, String importSource, String regStatus) {
        // 招转配
        if ("1".equals(importSource)) {
            if (HRStringUtils.equals("1010", regStatus)) {
                view.setVisible(Boolean.TRUE, BAR_ADDKEYEVENT);
            } else {
                // For HR records the add toolbar appears only with status "1010"; every other
                // status hides it.
                view.setVisible(Boolean.FALSE, BAR_ADDKEYEVENT);
            }
        }
    }

    /**
     *@Description   选中记录（样式设置可见性，员工自助）
     * @param view 单据视图
     * @param importSource 导入来源
     */
    private void styleSetVisibleForEmployee(IFormView view, String importSource) {
        // 员工自助
        if ("2".equals(importSource)) {
            OperationStatus operationStatus = view.getFormShowParameter().getStatus();
            if (OperationStatus.VIEW.equals(operationStatus)) {
                // 查看状态下不显示关键事件添加按钮
                view.setVisible(Boolean.FALSE, BAR_ADDKEYEVENT);
            } else {
                // Outside VIEW status the add toolbar is shown.
                view.setVisible(Boolean.TRUE, BAR_ADDKEYEVENT);
            }
        }
    }

    /**
     * 打开新增关键事件弹窗
     *
     * @param plugin         插件
     * @param parentView     父视图
     * @param showParameter  表单显示参数
     * @param paramMap       参数map
     * @param callBackId     回调id
     */
    private void openKeyEvent(AbstractFormPlugin plugin, IFormView parentView, FormShowParameter showParameter,
                              Map<String, Object> paramMap, String callBackId) {
        showParameter.setFormId("hdm_regevent");
        // 设置模态
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The mobile parameter overrides both values set above: form id hdm_regevent_mob and
        // floating instead of modal.
        if (showParameter instanceof MobileBillShowParameter) {
            // 如果是手机端，底部打开，手机端标识form
            showParameter.setFormId("hdm_regevent_mob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
        }
        showParameter.setCustomParams(paramMap);
        showParameter.setPermissionItemId("47156aff000000ac");
        showParameter.setStatus(OperationStatus.ADDNEW);

        // 关闭窗口回调
        showParameter.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        // The close event comes back to the given plugin tagged with callBackId, so the caller can
        // tell this dialog's close apart.
        parentView.showForm(showParameter);
    }

    /**
     * 打开新增关键事件弹窗(PC端)
     *
     * @param plugin         插件
     * @param parentView     父视图
     * @param paramMap       参数map
     * @param callBackId     回调id
     */
    public void openKeyEventByWeb(AbstractFormPlugin plugin, IFormView parentView, Map<String, Object> paramMap, String callBackId) {
        String importSource = String.valueOf(paramMap.get("importsource"));
        // Only HR source "1" is validated; on failure validateByHr has already shown the error and
        // nothing opens.
        if ("1".equals(importSource)) {
            boolean pass = validateByHr(parentView, (long)paramMap.get("employee"));
            if (!pass) {
                return;
            }
        }
        // A plain BaseShowParameter keeps the modal hdm_regevent form set in openKeyEvent.
        openKeyEvent(plugin, parentView, new BaseShowParameter(), paramMap, callBackId);
    }

    /**
     * The mobile path opens without validateByHr, whatever the import source.
     */
    public void openKeyEventByMob(AbstractFormPlugin plugin, IFormView parentView, Map<String, Object> paramMap, String callBackId) {
        openKeyEvent(plugin, parentView, new MobileBillShowParameter(), paramMap, callBackId);
    }

    /**
     * 手机端关键事件列表跳转(员工自助使用)
     *
     * @param parentView 父视图
     * @param regBill    转正单据
     */
    public void showFormKeyEventListByMob(IFormView parentView, DynamicObject regBill) {
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        listShowParameter.setBillFormId("hdm_regevent");
        listShowParameter.getOpenStyle().setShowType(ShowType.Floating);

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Filters on the bill's employee id and, below, on self-service events only.
        QFilter qFilter = new QFilter("bemployee", "=", regBill.getLong("bemployee.id"));
        // 添加导入来源过滤条件,只增加员工自助添加事件
        qFilter.and(new QFilter("importsource", "=", "2"));
        listFilterParameter.setFilter(qFilter);

        listShowParameter.setListFilterParameter(listFilterParameter);

        // 构建参数map
        Map<String, Object> paramMap = buildParamMap(parentView, regBill);
        // The map's isvisible value follows the parent view's bill status.
        listShowParameter.setCustomParams(paramMap);
        parentView.showForm(listShowParameter);
    }

    /**
     * 校验员工是否允许新增关键事件，不通过时给出错误提示
     * @param parentView 父视图
     * @param employeeId 员工id
     * @return 是否校验通过
     */
    public boolean validateByHr(IFormView parentView, long employeeId) {
        Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateKeyEvent(employeeId);
        // parseBoolean yields false for null or anything but "true", so a missing result counts as
        // a failure and the "msg" text is shown.
        boolean pass = Boolean.parseBoolean(validate.get("validateResult"));
        if (!pass) {
            String msg = validate.get("msg");
            parentView.showErrorNotification(msg);
            return false;
        }
        return true;
    }

    /**
     * 构建关键事件面板传递参数map
     *
     * @param view           视图
     * @param regBill        转正单据
     * @return 构建好的参数
     */
    public Map<String, Object> buildParamMap(IFormView view, DynamicObject regBill) {
        Map<String, Object> paramMap = new HashMap<>(16);

        // The cast requires the view to be opened with a BillShowParameter; any other show
        // parameter throws ClassCastException.
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus operationStatus = showParameter.getBillStatus();

        // VIEW status stores INVISIBLE, any other bill status VISIBLE.
        if (BillOperationStatus.VIEW.equals(operationStatus)) {
            paramMap.put("isvisible", ProbationKeyEventConstants.INVISIBLE);
        } else {
            paramMap.put("isvisible", ProbationKeyEventConstants.VISIBLE);
        }
        // 员工
        paramMap.put("employee", regBill.getLong("bemployee.id"));
        // 人员
        paramMap.put("person", regBill.getLong("person.id"));
        // 导入来源
        paramMap.put("importsource", "2");
        // 入职日期
        paramMap.put("entrydate", regBill.getDate("entrydate"));
        // No "regstatus" is put, so loadKeyEventPanel reads it as "null"; with importsource "2"
        // only the self-service visibility helpers take effect.
        return paramMap;
    }
}
