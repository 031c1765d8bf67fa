/*
 * Mobile variant of the registration operation-type plugin. It narrows F7 pickers: the
 * operation-type picker is limited to the ids that come from either the new or the old
 * change-action source, depending on the mode flag for `hdm_reg_hpfs_new`. The
 * employment-relation-status picker is limited to the statuses preset on the chosen operation
 * type.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

/**
 * @Description 移动端操作类型插件
 */
public class RegMobileChgAffactionPlugin extends RegChgAffactionPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit laborrelstatus = this.getView().getControl("laborrelstatus");
        // The listener is added only when the form actually has a `laborrelstatus` control.
        if (laborrelstatus == null) {
            return;
        }
        laborrelstatus.addBeforeF7SelectListener(this);
    }

    /**
     * 操作类型添加过滤条件
     * @param evt F7选择事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("affaction".equals(fieldKey)) {
            // This uses the same key that the parent constructor stores in `devConfigBusinessKey`.
            boolean isnewchgaction = HPFSTemplatePropertyHandler.isNewChgAction("hdm_reg_hpfs_new");
            List<Long> affactionIds;
            if (isnewchgaction) {
                affactionIds = PersonnelChangeServiceHelper.getActionResByBillSource("hdm_regbasebill");
            } else {
                affactionIds = PersonExternalService.getInstance().getAffactionIds("hdm_regbasebill");
            }
            //表单用businessvalue来判断的是使用老操作类型还是新操作类型，所以用这个字段区分
            evt.getFormShowParameter().setCustomParam("businessvalue", isnewchgaction ? "1" : "0");
            evt.getCustomQFilters().add(new QFilter("id", QCP.in,affactionIds));
        }else if ("laborrelstatus".equals(fieldKey)) {
            // 从页面上拿到操作类型的值
            DynamicObject affaction = this.getModel().getDataEntity().getDynamicObject("affaction");
            // If no operation type has been chosen yet, the status picker stays unfiltered.
            if(affaction == null) {
                return;
            }
            // 查询出操作类型预设的用工关系集合
            List<Long> laborrelstatusList = PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction);
            // An empty or null preset list also leaves the status picker unfiltered, rather than
            // showing nothing.
            if(laborrelstatusList != null && laborrelstatusList.size() > 0) {
                evt.getCustomQFilters().add(new QFilter("id", QCP.in,laborrelstatusList));
            }
        }
    }

}
