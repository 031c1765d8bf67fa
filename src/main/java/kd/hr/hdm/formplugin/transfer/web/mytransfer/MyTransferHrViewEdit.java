/*
 * Sets required and editable target fields on the transfer bill after data binding.
 * ITransferBillService.setAJobInfoEnable runs first, then seven fields are made required. Next the
 * post-pattern service decides whether the position is required. Finally postpattern picks which
 * one of aposition, astposition and ajob stays editable.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;

/**
 * @Description HR视图下调动单字段的必录及可编辑性处理类
 */
public class MyTransferHrViewEdit extends HRCoreBaseBillEdit{


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView formView = this.getView();
        ITransferBillService.getInstance().setAJobInfoEnable(formView);
        setHrViewMustInput();
        // The cast requires getInstance to return a TransferPostPatternServiceImpl; any other
        // implementation throws ClassCastException.
        TransferPostPatternServiceImpl transferPostPatternService =  (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        IDataModel dataModel = this.getModel();
        transferPostPatternService.setPositionMustInputByPostPattern(dataModel.getDataEntity(), dataModel, formView);
        // Runs last, so for aposition, astposition and ajob its enable states override any set
        // earlier in this method.
        setEnableByPostPattern();
    }

    private void setHrViewMustInput() {
        // Each cast assumes the control exists with that type; a missing control gives null, and
        // setMustInput then throws NullPointerException.
        BasedataEdit affaction = (BasedataEdit) this.getView().getControl("affaction");
        affaction.setMustInput(true);
        BasedataEdit transferReason = (BasedataEdit) this.getView().getControl("transferreason");
        transferReason.setMustInput(true);
        BasedataEdit acompany = (BasedataEdit) this.getView().getControl("acompany");
        acompany.setMustInput(true);
        BasedataEdit aorg = (BasedataEdit) this.getView().getControl("aorg");
        aorg.setMustInput(true);
        BasedataEdit amanagescope = (BasedataEdit) this.getView().getControl("amanagescope");
        amanagescope.setMustInput(true);
        BasedataEdit abaselocation = (BasedataEdit) this.getView().getControl("abaselocation");
        abaselocation.setMustInput(true);
        DateTimeEdit plandate = (DateTimeEdit) this.getView().getControl("plandate");
        plandate.setMustInput(true);
    }

    private void setEnableByPostPattern() {
        String postPattern = this.getModel().getDataEntity().getString("postpattern");
        // Pattern "1" leaves only aposition editable, "0" only astposition and "2" only ajob; any
        // other value changes nothing.
        switch (postPattern){
            case "1":
                this.getView().setEnable(true, "aposition");
                this.getView().setEnable(false, "astposition", "ajob");
                break;
            case "0":
                this.getView().setEnable(true, "astposition");
                this.getView().setEnable(false, "aposition", "ajob");
                break;
            case "2":
                this.getView().setEnable(true, "ajob");
                this.getView().setEnable(false, "astposition", "aposition");
                break;
            default:
                break;
        }
    }
}
