/*
 * Handles the change action on the part-time end bill. It limits the affaction picker to the
 * actions mapped for the hdm_parttime_hpfs_new key and the hdm_parttimeendbill entity, and tells
 * the picker whether new change actions apply. It also sets a default action whose isnewchgaction
 * flag agrees with that setting, starting from the hdm_endparttime metadata default.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * @ClassName ParttimeEndChgActionPlugin
 * @Description 兼职结束单_动作审批模板
 */

public class ParttimeEndChgActionPlugin extends CommonChgActionPlugin {

    public ParttimeEndChgActionPlugin() {
        // Key read in setDefaultAffaction; beforeF7Select uses the same value written as a
        // literal.
        this.devConfigBusinessKey = "hdm_parttime_hpfs_new";
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // Only the affaction picker is changed. It receives businessvalue 1 when new change
        // actions apply and 0 otherwise, plus an id-in filter over the mapped action ids.
        if ("affaction".equals(fieldKey)) {
            boolean isnewchgaction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_parttime_hpfs_new");
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_parttime_hpfs_new", "hdm_parttimeendbill");
            evt.getFormShowParameter().setCustomParam("businessvalue", isnewchgaction ? "1" : "0");
            evt.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
        }
    }

    @Override
    protected void setDefaultAffaction() {
        // 设置默认值
        MainEntityType type = EntityMetadataCache.getDataEntityType("hdm_endparttime");
        IDataEntityProperty prop = (IDataEntityProperty) type.getProperties().get("affaction");
        FieldDefValue defaultValue = ((IFieldHandle) prop).getDefValue2();
        DefaultValueCalculator calculator = new DefaultValueCalculator(this.getModel(), this.getModel().getDataEntity(), 0);
        // Evaluates the metadata default for affaction against the current model, giving the
        // action id to check.
        Object defaultAffaction = calculator.getValue2(this.getModel(), this.getModel().getDataEntity(), prop, defaultValue);
        boolean businessValue = HPFSTemplatePropertyHandler.isNewChgAction(this.devConfigBusinessKey);
        DynamicObject affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id, numebr, isnewchgaction", new QFilter[] {new QFilter("id", "=", defaultAffaction)});
        // The default stays when its isnewchgaction flag matches the setting. A missing action or
        // a mismatch writes a constant: a false setting with a default marked true gives
        // PART_END_AFFACTION.
        if (affaction != null) {
            if (affaction.getBoolean("isnewchgaction") && businessValue) {
                return;
            }
            if (!affaction.getBoolean("isnewchgaction") && !businessValue) {
                return;
            }
        }
        if (businessValue) {
            this.getModel().setValue("affaction", AffactionConstants.PART_END_AFFACTION_NEW);
        } else {
            this.getModel().setValue("affaction", AffactionConstants.PART_END_AFFACTION);
        }
    }
}
