/*
 * Shows the comment and opinion of one questionnaire detail record, chosen by the "detailsId"
 * custom parameter that RegAskDetailsMobPlugin passes when it opens this form.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 调查问卷评语移动端详情
 */
public class RegAskDetailLayoutMobPlugin extends HRDataBaseList {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The cast requires the opener to pass a Long, as showMobAskDetail does.
        Long detailsId = (Long) getView().getFormShowParameter().getCustomParam("detailsId");
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("hdm_regaskdetails");
        QFilter idFilter = new QFilter("id", "=", detailsId);
        DynamicObject dynamicObject = detailHelper.loadDynamicObject(new QFilter[]{idFilter});
        getView().getModel().setValue("comment", dynamicObject.get("comment"));
        // String.valueOf turns a null opinion into "null", which falls to the last branch and
        // hides both labels. "1" shows the yes label and "0" shows the no label.
        String opinion = String.valueOf(dynamicObject.get("opinion"));

        if("1".equals(opinion)){
            getView().setVisible(false,"lb_opinion_no");
            getView().setVisible(true,"lb_opinion_yes");

        }else if("0".equals(opinion)){
            getView().setVisible(true,"lb_opinion_no");
            getView().setVisible(false,"lb_opinion_yes");
        }else{
            getView().setVisible(false,"lb_opinion_no");
            getView().setVisible(false,"lb_opinion_yes");
        }

    }
}
