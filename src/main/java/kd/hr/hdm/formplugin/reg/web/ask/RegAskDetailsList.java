/*
 * Configures a list of ask details for one ask result. The rows are limited to the "resultId"
 * passed by the opener and to newest records, and are sorted by modification time descending. When
 * cells are packaged, an empty comment shows a "not fed back" text. The "visible" column takes the
 * opener's "visible" parameter for every row. Before packaging, ask persons without a picture get
 * a default image path.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class RegAskDetailsList extends HRDataBaseList {
    private static final Log logger = LogFactory.getLog(RegAskDetailsList.class);
    private static final String BTN_URGE = "btn_urge";
    private static final String BTN_RETRACT = "btn_retract";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The filter compares "result" with this id. If the opener passes no "resultId", the
        // comparison is made against null.
        Long resultId = (Long) this.getView().getFormShowParameter().getCustomParam("resultId");
        e.getQFilters().add(new QFilter("result", "=", resultId).and("isnewest", "=", Boolean.TRUE));
        e.setOrderBy("fmodifytime desc");
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        DynamicObject rowObject = e.getRowData();
        switch (columnDesc.getFieldKey()) {
            case "comment":
                String comment = rowObject.getString("comment");
                if(HRStringUtils.isEmpty(comment)){
                    e.setFormatValue(ResManager.loadKDString("未反馈","RegAskDetailsList_0",
                            "hr-hdm-formplugin",new Object[0]));
                }
                break;
            case "visible":
                // This column does not read the row data. It shows the same opener-supplied flag
                // on every row, and the cast expects the parameter to be present as a boolean.
                boolean visible = (boolean)this.getView().getFormShowParameter().getCustomParam("visible");
                e.setFormatValue(visible);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the raw page data before cells are formatted, so a filled-in picture path is what
     * the packaged rows carry.
     */
    public void beforePackageData(BeforePackageDataEvent e) {
        DynamicObjectCollection collection = e.getPageData();
        if(collection.isEmpty()) {
            return;
        }
        collection.forEach((temp) -> {
            DynamicObject askPerson = temp.getDynamicObject("askperson");
            // The default is written into the askperson object in place, and only when that
            // reference exists and its picture is empty.
            if (askPerson != null && StringUtils.isEmpty(askPerson.getString("picturefield"))) {
                askPerson.set("picturefield", "/images/pc/emotion/default_person_82_82.png");
            }
        });
    }
}
