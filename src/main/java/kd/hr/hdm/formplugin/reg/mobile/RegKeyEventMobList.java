/*
 * Mobile list of key events, limited to events the current user created with importsource "2".
 * Clicking a card opens the selected event read-only as a floating hdm_regevent_layout form. The
 * toolbar's visibility comes from the isvisible custom parameter. A successful delete makes the
 * helper refresh the key event count through this view.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseMobList;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;

/**
 * @Description // 移动端关键事件列表插件
 **/
public class RegKeyEventMobList extends HRDataBaseMobList {
    private static final String CARD_DETAIL_FLEX = "carddetailflex";
    private static final String TOOL_BARAP = "mtoolbarap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The card container needs this listener for click() to see CARD_DETAIL_FLEX.
        Container detail = (Container) getControl(CARD_DETAIL_FLEX);
        detail.addClickListener(this);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        QFilter qFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        QFilter importSource = new QFilter("importsource", "=", "2");
        // Both conditions are joined by AND into one filter.
        qFilter.and(importSource);
        // The combined filter is installed as the list's only custom filter.
        e.setCustomQFilters(Collections.singletonList(qFilter));

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (CARD_DETAIL_FLEX.equals(control.getKey())) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("hdm_regevent_layout");
            billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            billShowParameter.setStatus(OperationStatus.VIEW);
            BillList billList = getView().getControl("billlistap");
            // Relies on a selected row; with an empty selection there is no element 0 and the
            // array access throws.
            Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
            billShowParameter.setPkId(primaryKeyValues[0]);
            getView().showForm(billShowParameter);
        }
    }

    public void beforeBindData(EventObject e) {
        Integer isVisible = (Integer) getView().getFormShowParameter().getCustomParam("isvisible");
        // The toolbar is shown only when isvisible equals ProbationKeyEventConstants.VISIBLE; a
        // missing parameter is null and hides it.
        getView().setVisible(ProbationKeyEventConstants.VISIBLE.equals(isVisible), new String[]{TOOL_BARAP});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A missing result or a failed operation skips the count refresh.
        if (null != operationResult && operationResult.isSuccess()) {
            // Only a delete triggers the count refresh in this plugin.
            if ("delete".equals(e.getOperateKey())) {
                //更新关键事件数量
                RegPeronalBillHelper.getInstance().refreshKeyEventCountForRegSelfBill(getView());
            }
        }
    }
}
