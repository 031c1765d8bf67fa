/*
 * After data binding, fills three header labels from the bound bill: bill number, creation date
 * and creator name.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public class BatchParttimeHeadEdit extends HRCoreBaseBillEdit {
    //编码标签
    public static final String LABEL_LBLBILLNOEDIT = "lblbillnoedit";
    //日期标签
    public static final String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";
    //创建人标签
    public static final String LABEL_LBLCREATOREDIT = "lblcreatoredit";

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        this.setBillHead();
    }

    /**
     * 表头待赋值信息
     */
    private void setBillHead() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObject dataEntity = model.getDataEntity();
        //编号
        String billno = (String) model.getValue("billno");

        //建单日期
        Object fillinDate = model.getValue("createtime");
        // A missing creation time leaves null as the label text instead of being formatted.
        String fillinTime = (fillinDate == null) ? null : HRDateTimeUtils.formatDate((Date) fillinDate);

        //建单人
        DynamicObject filliner = (DynamicObject) model.getValue("creator");
        String fillinName = "";
        // With no creator, the creator label gets an empty name.
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }

        //表头赋值
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOEDIT, billno);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEEDIT, fillinTime);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATOREDIT, fillinName);


    }


}
