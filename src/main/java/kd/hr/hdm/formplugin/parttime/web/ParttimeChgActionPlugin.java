/*
 * Gives a new part-time application a default change action that agrees with whether the
 * hdm_parttime_hpfs_new business key uses new change actions. It computes the metadata default for
 * affaction, looks that action up, and keeps it when its isnewchgaction flag matches the setting.
 * Otherwise it writes one of two constants.
 */
package kd.hr.hdm.formplugin.parttime.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * @ClassName ParttimeChgActionPlugin
 * @Description 兼职申请单_动作审批模板
 */

public class ParttimeChgActionPlugin extends CommonChgActionPlugin {

    public ParttimeChgActionPlugin() {
        // Key passed to HPFSTemplatePropertyHandler in setDefaultAffaction to ask whether new
        // change actions apply.
        this.devConfigBusinessKey = "hdm_parttime_hpfs_new";
    }

    @Override
    protected void setDefaultAffaction() {
        // 已有主键的单据不设置默认值
        if ((Long) this.getModel().getDataEntity().getPkValue() > 0) {
            return;
        }
        // 设置默认值
        MainEntityType type = EntityMetadataCache.getDataEntityType("hdm_parttimeapplybill");
        IDataEntityProperty prop = (IDataEntityProperty) type.getProperties().get("affaction");
        FieldDefValue defaultValue = ((IFieldHandle) prop).getDefValue2();
        // Evaluates the field's metadata default against the current model, giving the action id
        // to check.
        DefaultValueCalculator calculator = new DefaultValueCalculator(this.getModel(), this.getModel().getDataEntity(), 0);
        Object defaultAffaction = calculator.getValue2(this.getModel(), this.getModel().getDataEntity(), prop, defaultValue);
        boolean businessValue = HPFSTemplatePropertyHandler.isNewChgAction(this.devConfigBusinessKey);
        DynamicObject affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id, numebr, isnewchgaction", new QFilter[] {new QFilter("id", "=", defaultAffaction)});
        // The metadata default stays when its flag matches the business setting. If the lookup
        // finds nothing, or the flags differ, a constant is written: a true setting with a default
        // marked false gives PART_AFFACTION_NEW.
        if (affaction != null) {
            if (affaction.getBoolean("isnewchgaction") && businessValue) {
                return;
            }
            if (!affaction.getBoolean("isnewchgaction") && !businessValue) {
                return;
            }
        }
        if (businessValue) {
            this.getModel().setValue("affaction", AffactionConstants.PART_AFFACTION_NEW);
        } else {
            this.getModel().setValue("affaction", AffactionConstants.PART_AFFACTION);
        }
    }
}
