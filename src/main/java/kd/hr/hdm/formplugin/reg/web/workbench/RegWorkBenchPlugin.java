/*
 * Backs a portal grid container whose organization and administrative-organization multi-select
 * fields set the scope of the grid. Before the form opens it passes an HR entity number, the
 * parent picker property and a permission item through custom parameters. When either field
 * changes, the selected ids are written as a JSON array to the page cache under the field's key,
 * or null when nothing is selected, and only then is the grid refreshed. Both pickers are limited
 * by permission filters before they open, and the administrative-organization picker also by a
 * current-version condition.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;

public class RegWorkBenchPlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    /**
     * 页面事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // These three custom parameters go to the form being opened, naming the entity, the parent
        // picker property and the permission item it should use.
        formShowParameter.setCustomParam("customHREntityNumber", "hdm_probationquery");
        formShowParameter.setCustomParam("custom_parent_f7_prop", "affiliateadminorg");
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
    }

    /**
     * 值改变事件
     * @param args
     */
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Only the first entry of the change set is read, and its new value is taken as the
        // multi-select collection for both fields.
        ChangeData changeData = args.getChangeSet()[0];
        DynamicObjectCollection newOrgObjects = (DynamicObjectCollection) changeData.getNewValue();
        switch (propertyName) {
            case "borg":
                this.changeOrg(newOrgObjects);
                // The page cache is updated before the refresh, so the refreshed grid sees the new
                // selection.
                super.refreshGridContainer();
                break;
            case "baffiliateadminorg":
                this.changeAdminOrg(newOrgObjects);
                super.refreshGridContainer();
                break;
            default:
                break;
        }
    }

    /**
     * 注册F7监听事件
     * @param eventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The same listener is attached to both pickers, and beforeF7Select tells them apart by
        // property name.
        BasedataEdit orgEdit = (BasedataEdit)this.getControl("borg");
        orgEdit.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgEdit = (BasedataEdit)this.getControl("baffiliateadminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);
    }

    /**
     * F7事件
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        RegProbationPersonQueryRepository instance = RegProbationPersonQueryRepository.getInstance();
        List<QFilter> customQFilters = evt.getCustomQFilters();
        QFilter permFilter;
        switch (propertyName) {
            case "borg":
                permFilter = instance.getOrgPermissionFilter("id");
                // A null permission filter adds nothing, leaving the picker limited only by its
                // other filters.
                if (permFilter != null) {
                    customQFilters.add(permFilter);
                }
                break;
            case "baffiliateadminorg":
                permFilter = instance.getAdminOrgPermissionFilter("id");
                // When the permission filter is null, the current-version condition is skipped as
                // well, since both are added as one combined filter.
                if (permFilter != null) {
                    QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
                    customQFilters.add(permFilter.and(currentVersionFilter));
                }
        }

    }

    private void changeAdminOrg(DynamicObjectCollection newAdminOrgObjects) {
        IPageCache pageCache = this.getView().getPageCache();
        // A cleared selection stores null, so no stale id list stays in the cache.
        if (newAdminOrgObjects == null || newAdminOrgObjects.size() == 0) {
            pageCache.put("baffiliateadminorg", null);
            return;
        }
        // Each multi-select row holds the chosen record under fbasedataid, so two selections with
        // ids 1 and 2 are cached as the JSON array ["1","2"].
        List<String> adminOrgIds = newAdminOrgObjects.stream().map((dy) -> {
            return dy.getString("fbasedataid.id");
        }).collect(Collectors.toList());
        pageCache.put("baffiliateadminorg", JSONObject.toJSONString(adminOrgIds));
    }

    private void changeOrg(DynamicObjectCollection newOrgObjects) {
        IPageCache pageCache = this.getView().getPageCache();
        // As with the administrative organization, an empty or null selection clears this cache
        // entry.
        if (newOrgObjects == null || newOrgObjects.size() == 0) {
            pageCache.put("borg", null);
            return;
        }
        // Ids are read from fbasedataid.id and cached as a JSON string array under the same key as
        // the field.
        List<String> orgIds = newOrgObjects.stream().map((dy) -> {
            return dy.getString("fbasedataid.id");
        }).collect(Collectors.toList());
        pageCache.put("borg", JSONObject.toJSONString(orgIds));
    }

}
