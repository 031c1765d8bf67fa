/*
 * Mobile detail page for one key event. Before the page opens, the event's name is looked up by
 * the form's primary key and set as the caption. After binding, the page named by the
 * grandfatherpageid custom parameter is refreshed.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegKeyEventRepository;

/**
 * 移动端关键事件详情页面
 */
public class RegKeyEventDetailMobPlugin extends AbstractMobBillPlugIn {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        Object pkId = parameter.getPkId();
        // getNameByPkId returns null when no row matches, which leaves the default caption
        // unchanged.
        String name = getNameByPkId(pkId);
        if (HRStringUtils.isNotEmpty(name)) {
            parameter.setCaption(name);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 刷新上一个页面
        refreshGrandfather();
    }


    /**
     * 根据PkID获取名称
     *
     * @param pkId 主键id
     * @return 名称
     */
    private String getNameByPkId(Object pkId) {
        QFilter qFilter = new QFilter("id", "=", pkId);
        // Only the name field is queried, and the first row returned supplies the name.
        DynamicObject[] keyEvents = RegKeyEventRepository.getInstance().query("name", new QFilter[]{qFilter}, null);
        if (keyEvents != null && keyEvents.length > 0) {
            return keyEvents[0].getString("name");
        }
        return null;
    }

    /**
     * 刷新上一个页面
     */
    private void refreshGrandfather() {
        String grandfatherPageId = (String) this.getView().getFormShowParameter().getCustomParam("grandfatherpageid");
        // Without this parameter no page is refreshed.
        if (grandfatherPageId != null) {
            IFormView grandfatherView = this.getView().getView(grandfatherPageId);
            grandfatherView.invokeOperation("refresh");
            // The refresh is issued on the other view, so its actions are sent through this view
            // to reach the client.
            this.getView().sendFormAction(grandfatherView);
        }
    }
}
