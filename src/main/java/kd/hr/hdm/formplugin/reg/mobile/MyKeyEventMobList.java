/*
 * Shows the current user's key events in a mobile list and opens a tapped event's bill. Before
 * data binds, it checks whether any record matches the user filter. If one does, it applies that
 * filter to the bill list, newest first, and shows the key-event panel; otherwise it shows the
 * default panel. A click on the card panel opens the selected list row as a floating, read-only
 * form. setQFilter builds the condition for both the existence check and the list filter, so the
 * panel choice and the list contents always agree.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseMobList;
import kd.hr.hdm.business.repository.RegKeyEventRepository;

/**
 * hr我的重大事件移动端列表
 */
public class MyKeyEventMobList extends HRDataBaseMobList {
    /**
     * keyEventList
     */
    private static final String KEYEVENTLIST_TAP = "keyeventlistap";
    /**
     * keyEventCardPanel
     */
    private static final String KEYEVENT_CARD_PANEL = "keyeventcardpanel";

    /**
     * no_keyevent
     */
    private static final String DEFAULT_PANEL = "defaultpanel";
    /**
     * keyEvent
     */
    private static final String KEYEVENT_PANEL = "keyeventpanel";

    /**
     * The card panel must be registered here as a click source; without this, click never receives
     * its taps.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Container detail = (Container) getControl(KEYEVENT_CARD_PANEL);
        detail.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (KEYEVENT_CARD_PANEL.equals(control.getKey())) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("hdm_regevent_layout");
            //弹出方式
            billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            //打开模式
            billShowParameter.setStatus(OperationStatus.VIEW);
            // The list's selected rows supply the record to open; with no selection the method
            // returns before showForm, so nothing opens.
            BillList billList = (BillList) getView().getControl(KEYEVENTLIST_TAP);
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            if (primaryKeyValues == null || primaryKeyValues.length < 1) {
                return;
            }
            // A parent view may not exist, for example when this list is not nested; in that case
            // the grandfatherpageid parameter is simply not sent.
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                billShowParameter.setCustomParam("grandfatherpageid", parentView.getPageId());
            }
            // Only the first selected primary key is used, even if several rows are selected.
            billShowParameter.setPkId(primaryKeyValues[0]);
            getView().showForm(billShowParameter);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        setKeyEventControl();
    }

    /**
     * 设置keyEvent
     */
    private void setKeyEventControl() {
        boolean exists = RegKeyEventRepository.getInstance().isExists(new QFilter[]{setQFilter()});
        if (exists) {
            setKeyEventListFilter();
        }
        // The two panels are always set to opposite states, so exactly one of them is visible.
        getView().setVisible(exists, KEYEVENT_PANEL);
        getView().setVisible(!exists, DEFAULT_PANEL);
    }

    /**
     * 设置keyEventList过滤条件
     */
    private void setKeyEventListFilter() {
        Control control = getControl(KEYEVENTLIST_TAP);
        // This guard lets the page bind without error when the layout has no such list control.
        if (control == null) {
            return;
        }
        ((BillList) control).setFilter(setQFilter());
        ((BillList) control).setOrderBy("createtime desc");
    }

    /**
     * 设置过滤条件
     */
    private QFilter setQFilter() {
        // The condition is creator equal to the current user id and importsource equal to "2". It
        // is attached through and() and returned, and a new filter is built on each call.
        QFilter userFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        QFilter importSourceFilter = new QFilter("importsource", "=", "2");
        userFilter.and(importSourceFilter);
        return userFilter;
    }
}
