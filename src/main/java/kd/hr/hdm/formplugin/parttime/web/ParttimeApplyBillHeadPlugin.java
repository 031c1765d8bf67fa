/*
 * Fills the header area of the part-time apply bill. On a new bill, it defaults the filler to the
 * current user and the fill-in date to now. After each data bind, it copies the bill number,
 * filler name, fill-in time, org and part-time reason into header labels. Both an edit set and a
 * view set of labels are filled, and the QR code is pointed at the bill's barcode value when one
 * exists.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @desc: 兼职申请单头部插件
 */
public class ParttimeApplyBillHeadPlugin extends HRCoreBaseBillEdit {

    /**
     * Edit-mode labels cover only bill number, creator and create time; the view-mode set below
     * adds org and reason.
     */
    private static final String LBL_BILLNOEDIT = "lblbillnoedit";
    private static final String LBL_CREATOREDIT = "lblcreatoredit";
    private static final String LBL_CREATETIMEEDIT = "lblcreatetimeedit";
    private static final String LBL_BILLNOVIEW = "lblbillnoview";
    private static final String LBL_CREATORVIEW = "lblcreatorview";
    private static final String LBL_CREATETIMEVIEW = "lblcreatetimeview";
    private static final String LBL_ORGVIEW = "lblorgview";
    private static final String LBL_REASONVIEW = "lblreasonview";
    // 二维码
    private static final String KEY_QRCODE = "qrcode";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Defaults are written only for newly created data, so existing bills keep their stored
        // filler and date.
        this.setBaseFieldValue();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Runs after every bind, so the labels reflect the model's current values, including the
        // defaults set for a new bill.
        this.setBillHeadFieldInfo();
    }

    /**
     * 设置兼职申请单头部相关展示字段信息,包括编辑态与浏览态
     */
    private void setBillHeadFieldInfo() {
        IDataModel model = this.getModel();
        String billNO = (String)model.getValue("billno");
        DynamicObject filliner = (DynamicObject)model.getValue("filliner");
        // Missing filler or date becomes an empty label, whereas missing org or reason shows a
        // localized unknown text.
        String fillinName = filliner != null ? filliner.getString("name") : "";
        Object fillinDate = model.getValue("fillindate");
        String fillinTime = fillinDate != null ? HRDateTimeUtils.formatDate((Date) fillinDate) : "";
        DynamicObject org = (DynamicObject)model.getValue("org");
        String orgName = org != null ? org.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hdm-formplugin", new Object[0]);
        DynamicObject partTimeReasonObj = (DynamicObject)model.getValue("parttimereason");
        String partTimeReason = partTimeReasonObj != null ? partTimeReasonObj.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hdm-formplugin", new Object[0]);

        // Both label sets are written regardless of the current mode.
        Label lblBillNoEdit = this.getView().getControl(LBL_BILLNOEDIT);
        lblBillNoEdit.setText(billNO);
        Label lblCreatorEdit = this.getView().getControl(LBL_CREATOREDIT);
        lblCreatorEdit.setText(fillinName);
        Label lblCreateTimeEdit = this.getView().getControl(LBL_CREATETIMEEDIT);
        lblCreateTimeEdit.setText(fillinTime);

        Label lblBillNoView = this.getView().getControl(LBL_BILLNOVIEW);
        lblBillNoView.setText(billNO);
        Label lblCreatorView = this.getView().getControl(LBL_CREATORVIEW);
        lblCreatorView.setText(fillinName);
        Label lblCreateTimeview = this.getView().getControl(LBL_CREATETIMEVIEW);
        lblCreateTimeview.setText(fillinTime);
        Label lblOrgview = this.getView().getControl(LBL_ORGVIEW);
        lblOrgview.setText(orgName);
        Label lblReasonView = this.getView().getControl(LBL_REASONVIEW);
        lblReasonView.setText(partTimeReason);

        // 绑定二维码
        QRCode qrCode = (QRCode)this.getView().getControl(KEY_QRCODE);
        Object barCode = this.getModel().getValue("barcode");
        // With no barcode value the QR control keeps whatever URL it already had.
        if(barCode != null) {
            qrCode.setUrl(barCode.toString());
        }
    }

    /**
     * 设置基础字段填写人和填写日期,默认为当前日期时间和当前用户
     */
    public void setBaseFieldValue() {
        IDataModel model = this.getModel();
        Date date = new Date();
        // The filler base-data field is set by the current user's id, not by a loaded object.
        Long userId = RequestContext.get().getCurrUserId();
        // ->单据头
        model.setValue("fillindate", date);
        model.setValue("filliner", userId);
    }
}
