/*
 * Before binding, reads the opinion and comment of the detail record whose id comes from the
 * "detailsId" custom parameter, and shows them in this view-only form's matching fields.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegAskServiceHelper;

public class RegAskViewPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The key is "detailsId", unlike "detailId" on the reply form, and it must hold a numeric
        // id string for Long.valueOf.
        String detailsId = (String) formShowParameter.getCustomParam("detailsId");
        DynamicObject detailsObject = RegAskServiceHelper.DETAILS_SERVICE_HELPER.queryOne("opinion,comment", Long.valueOf(detailsId));
        String opinion = detailsObject.getString("opinion");
        String comment = detailsObject.getString("comment");

        this.getModel().setValue("opinion",opinion);
        this.getModel().setValue("comment",comment);

    }
}
