/*
 * Lists employees whose probation is due for regularization. A repository filter is added on top
 * of the parent's filters, and the regularization status column gets the parent's compare-type
 * setup. Before a page is packaged, each row is enriched with the display names of its pending
 * regularization bill's type, category and status, and empty ask and exam statuses default to
 * "1010". packageData then shows those stored names as the cell text, and exports are named with a
 * timestamp.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.business.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.formplugin.reg.web.workbench.common.ProbationPersonCommonQueryListPlugin;

/**
 *
 * 到期合规转正人员列表插件
 **/
public class DueRegularQueryListPlugin extends ProbationPersonCommonQueryListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getDueRegQFilters(null);
        // Added to the event's filter list, so it narrows the parent's filters rather than
        // replacing them.
        event.getQFilters().add(filter);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        // The status field is addressed through the trial-period entity path used by this list's
        // query.
        super.listRegStatusColumnCompareTypesSet(args, "hrpi_trialperiod.regstatus");
    }


    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        DynamicObjectCollection collection = event.getPageData();
        // Returning on an empty page avoids a bill query with an empty id list.
        if (collection.isEmpty()) {
            return;
        }
        // Row ids are matched against the bills' "ermanfile.id", so the returned map is keyed by
        // the same id.
        List<Long> erManFileIds = collection.stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        Map<Long, DynamicObject> regBillMap = RegApplyRepository.getRepository().queryWaitRegBills(
                erManFileIds, new String[]{"ermanfile.id", "regbilltype", "regcategory.name", "billstatus"});
        // The three properties are registered on the rows first; the dy.set calls below rely on
        // them existing.
        RegCommonUtil.registerCommonProp(collection, new String[]{"regbilltype", "regcategory", "billstatus"});
        collection.forEach(dy ->{
            DynamicObject regBill = regBillMap.get(dy.getLong("id"));
            // Rows without a pending bill keep those three fields unset but still receive the
            // default statuses.
            if(!HRObjectUtils.isEmpty(regBill)){
                String regBillType = regBill.getString("regbilltype");
                // The rows store display names, not codes, which is why packageData can output the
                // raw string.
                dy.set("regbilltype", RegBillTypeEnum.getNameByNumber(regBillType));
                dy.set("regcategory", regBill.getString("regcategory.name"));
                String billStatus = regBill.getString("billstatus");
                dy.set("billstatus", RegBillStatusEnum.getName(billStatus));
            }

            setDefaultValue(dy);
        });

    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // Called once per cell; only the three enriched columns get their text overridden, every
        // other column keeps its default formatting.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        switch (key) {
            case "regbilltype":
                String regBillType = event.getRowData().getString("regbilltype");
                event.setFormatValue(regBillType);
                break;
            case "regcategory":
                String regCategory = event.getRowData().getString("regcategory");
                event.setFormatValue(regCategory);
                break;
            case "billstatus":
                String billStatus = event.getRowData().getString("billstatus");
                event.setFormatValue(billStatus);
            default:
                break;
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent evt) {
        // The %s placeholder receives the current time as MMddHHmmss, ten digits from month down
        // to second.
        evt.setFileName(ResManager.loadKDString("引出列表_到期合规转正人员_%s", "DueRegularQueryListPlugin_0", "hr-hdm-formplugin", HRDateTimeUtils.format(new Date(),"MMddHHmmss")));

    }

    /**
     * Fills only empty values: a row whose askstatus is already set keeps it, while a null or
     * empty one becomes "1010"; examstatus is treated the same way.
     */
    private void setDefaultValue(DynamicObject dynamicObject){
        String askStatus = dynamicObject.getString("hrpi_trialperiod.askstatus");
        if (HRStringUtils.isEmpty(askStatus)) {
            dynamicObject.set("hrpi_trialperiod.askstatus","1010");
        }
        String examStatus = dynamicObject.getString("hrpi_trialperiod.examstatus");
        if (HRStringUtils.isEmpty(examStatus)) {
            dynamicObject.set("hrpi_trialperiod.examstatus","1010");
        }
    }
}
