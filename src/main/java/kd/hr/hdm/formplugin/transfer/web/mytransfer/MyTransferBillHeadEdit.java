/*
 * Fills the header of the self-service transfer bill. The caption reads "new" when no key is
 * given, and labels show the bill number, creation time, creator and transfer status. For a new
 * bill it hides the status label, marks the bill as self-service and takes the archive and
 * organization from the user's primary archive. The organization label is set after that step, so
 * a new bill shows the organization just copied. Data-changed is reset at the end, so the values
 * written during binding do not count as user edits.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

public class MyTransferBillHeadEdit extends HRCoreBaseBillEdit {


    /**
     * Keys of the header labels that show the bill number, creation time, creator and transfer
     * status.
     */
    public static final String LABEL_LBLBILLNOVIEW = "lblmybillnoview";
    public static final String LABEL_LBLCREATETIMEVIEW = "lblmycreatetimeview";
    public static final String LABEL_LBLCREATORVIEW = "lblmycreatorview";
    public static final String LABEL_MYTRANSSTATUS ="mytransstatus";
    private static final Log LOG = LogFactory.getLog(MyTransferBillHeadEdit.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        // An empty primary key means the form opens a new bill, and only then is the caption
        // replaced.
        if (HRObjectUtils.isEmpty(parameter.getPkId())) {
            parameter.setCaption(ResManager.loadKDString("新增调动申请", "MyTransferJumpPlugin_2", "hr-hdm-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        //表头单据信息转换label
        setMytransferBillHead();
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            //隐藏调动状态
            this.getView().setVisible(Boolean.FALSE, new String[]{LABEL_MYTRANSSTATUS});
            // 新增初始化表单
            initMyTransferBillData();
        }
        // 设置组织标签
        setOrgView();
        // Clears the dirty mark left by the setValue calls above, so opening a bill does not count
        // as an unsaved change.
        this.getModel().setDataChanged(false);
    }

    /**
     * 单据信息标签赋值
     */
    private void setMytransferBillHead() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String billno = (String)model.getValue("billno");
        Object fillinDate = model.getValue("createtime");
        //格式化创建时间
        String fillinTime = fillinDate == null ? null : HRDateTimeUtils.formatDate((Date)fillinDate);
        DynamicObject filliner = (DynamicObject)model.getValue("creator");
        // Defaults to an empty name, so a bill with no creator shows a blank creator label.
        String fillinName = "";
        //人员名称
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        //赋值
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOVIEW, billno);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEVIEW, fillinTime);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATORVIEW, fillinName);
        // The status label gets its text from the model through the shared utility.
        TransferCommonUtil.setTransferStatusShow(getView(), getModel(), LABEL_MYTRANSSTATUS);
    }

    /**
     * 初始化调动申请单信息
     */
    private void initMyTransferBillData() {
        //单据来源设置为自助申请
        this.getModel().setValue("originator", TransferOriginatorEnum.MY.getOriginator());
        //带出主档案和组织信息
        DynamicObject ermanFile = IMyTransferNewValidatorService.getInstance().primaryErmanFileValidate();
        this.getModel().setValue("ermanfile", ermanFile.get("id"));
        // The bill's organization is copied from the archive, not chosen by the user.
        this.getModel().setValue("org", ermanFile.get("org"));
        LOG.info("MyTransferBillHeadEdit.initMyTransferBillData  ermanfile set ok .");
    }

    private void setOrgView() {
        // Reads the organization name from the data entity, which for a new bill is the
        // organization just copied from the archive.
        String orgName = this.getModel().getDataEntity().getString("org.name");
        TransferCommonUtil.setLblText(this.getView(), "lblorgview", orgName);
    }

}
