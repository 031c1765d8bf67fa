/*
 * Fills three header labels on the batch bill form after data binding: bill number, creation time
 * formatted by HRDateTimeUtils, and creator name. A missing creation time gives a null label text,
 * while a missing creator gives an empty one.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * @description 批量转正 卡片表单头部编辑态
 */
public class BatchRegHeadEdit extends HRCoreBaseBillEdit {
        public static final String LABEL_LBLBILLNOEDIT = "lblbillnoedit";
        public static final String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";
        public static final String LABEL_LBLCREATOREDIT = "lblcreatoredit";

        @Override
        public void afterBindData(EventObject arg) {
                // The parent binding runs first so that billno, createtime and creator are loaded.
                super.afterBindData(arg);
                setBillHead();
        }

        private void setBillHead() {
                IDataModel model = this.getModel();
                IFormView view = this.getView();
                model.getDataEntity();
                String billno = (String) model.getValue("billno");
                Object fillinDate = model.getValue("createtime");
                // createtime is cast to Date only when present.
                String fillinTime = fillinDate == null ? null : HRDateTimeUtils.formatDate((Date)fillinDate);
                DynamicObject filliner = (DynamicObject)model.getValue("creator");
                // Defaults to an empty string, so a bill without a creator still clears the label.
                String fillinName = "";
                if (null != filliner) {
                        fillinName = filliner.getString("name");
                }

                TransferCommonUtil.setLblText(view, "lblbillnoedit", billno);
                TransferCommonUtil.setLblText(view, "lblcreatetimeedit", fillinTime);
                TransferCommonUtil.setLblText(view, "lblcreatoredit", fillinName);
        }
}
