/*
 * After data binding, relabels the transfer-in fields of a bill shown read-only by passing pairs
 * of label and field keys to ITransferBillService.setTransferInLabel.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

public class MyTransferBillViewPlugin extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setActualTransferInView();
    }


    private void setActualTransferInView(){
        Control transferInfoPanel = this.getView().getControl("transferinfoviewpanel");
        // Forms without this panel get no relabelling and never reach the cast of the show
        // parameter below.
        if (transferInfoPanel == null) {
            return;
        }
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Only VIEW status gets the labels set; in any other status they are left untouched.
        if (BillOperationStatus.VIEW == billShowParameter.getBillStatus()) {
            // Keys are label control keys and values the matching field keys, six pairs in all.
            Map<String, String> labelMap = new HashMap<>();
            labelMap.put("lblcompanytarget","arealitycompany");
            labelMap.put("lbladminorgtarget","arealityorg");
            labelMap.put("lblpositiontarget","arealityposition");
            labelMap.put("lblspositiontarget","arealitystposition");
            labelMap.put("lbllocaltiontarget","arealitybaselocation");
            labelMap.put("lblajobtarget","arealityjob");
            ITransferBillService.getInstance().setTransferInLabel(this.getView(), labelMap);
        }
    }
}
