/*
 * Picks the default operation type for a new registration change bill. The first time `affaction`
 * is filled, the field's configured default is worked out through the entity metadata. That
 * default is then replaced by the registration operation type when it is empty. It is swapped for
 * the new-style registration type when the old registration type comes back and the new
 * change-action mode is on for this plugin's business key.
 */
package kd.hr.hdm.formplugin.reg.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * @Description操作类型插件
 */
public class RegChgAffactionPlugin extends CommonChgActionPlugin {

    public RegChgAffactionPlugin() {
        // This key is what `setDefaultAffaction` passes to `isNewChgAction`, so it decides which
        // registration operation type a new bill gets.
        super.devConfigBusinessKey = "hdm_reg_hpfs_new";
    }

    /**
     * 处理默认操作类型的值
     */
    @Override
    public void setDefaultAffaction() {
        IDataModel model = this.getModel();
        DynamicObject dy = model.getDataEntity();
        //已有值不处理
        if (dy.getLong("id") != 0) return;
        MainEntityType type = EntityMetadataCache
                .getDataEntityType(dy.getDataEntityType().getName());
        // The property is read from the cached main entity type by field key, so that its
        // configured default (`getDefValue2`) is available.
        IDataEntityProperty prop = (IDataEntityProperty)type.getProperties().get("affaction");
        //默认值的处理
        FieldDefValue defValue2 = ((IFieldHandle)prop).getDefValue2();
        DefaultValueCalculator calculator = new DefaultValueCalculator(model, dy, 0);
        Object defaultAffaction = calculator.getValue2(model, dy, prop, defValue2);
        // The outcomes are: an empty default becomes `REG_AFFACTION`; a default of `REG_AFFACTION`
        // with new change-action mode on becomes `REG_AFFACTION_NEW`; any other default is kept as
        // it is.
        if (HRObjectUtils.isEmpty(defaultAffaction))
            this.getModel().setValue("affaction", AffactionConstants.REG_AFFACTION);
        else if (AffactionConstants.REG_AFFACTION.equals(defaultAffaction) && HPFSTemplatePropertyHandler.isNewChgAction(devConfigBusinessKey)) {
            this.getModel().setValue("affaction", AffactionConstants.REG_AFFACTION_NEW);
        } else {
            this.getModel().setValue("affaction", defaultAffaction);
        }
    }

}
