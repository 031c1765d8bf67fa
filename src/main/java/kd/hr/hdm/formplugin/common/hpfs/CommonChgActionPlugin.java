/*
 * Shared form plugin for the affaction field. afterBindData asks HPFSTemplatePropertyHandler
 * whether devConfigBusinessKey uses new change actions and stores "1" or "0" in the page cache.
 * beforeF7Select then limits the affaction picker to records whose isnewchgaction equals that
 * cached value. Subclasses set devConfigBusinessKey and fill setDefaultAffaction, which runs after
 * a new bill is created and after one is loaded.
 */
package kd.hr.hdm.formplugin.common.hpfs;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;

/**
 * @ClassName CommonChgActionPlugin
 * @Description 异动类型公共插件
 */
public class CommonChgActionPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Business key passed to HPFSTemplatePropertyHandler.isNewChgAction; it is null unless a
     * subclass sets it before afterBindData runs.
     */
    protected String devConfigBusinessKey;  //单据类型配置业务标识
    protected static final String BUSINESS_VALUE = "businessvalue";


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        BasedataEdit affaction = (BasedataEdit) this.getView().getControl("affaction");
        // Forms without an affaction control get no listener, so no picker filter is ever added.
        if(affaction == null){
            return;
        }
        affaction.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("affaction".equals(fieldKey)) {
            List<QFilter> customQFilters = evt.getCustomQFilters();
            customQFilters.add(new QFilter("isnewchgaction", "=", this.getPageCache().get(BUSINESS_VALUE)));
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        setDefaultAffaction();
    }



    @Override
    public void afterLoadData(EventObject e) {
        setDefaultAffaction();

    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean businessValue = HPFSTemplatePropertyHandler.isNewChgAction(devConfigBusinessKey);
        this.getPageCache().put(BUSINESS_VALUE, businessValue ? "1" : "0");
    }

    protected void setDefaultAffaction() {
    }
}
