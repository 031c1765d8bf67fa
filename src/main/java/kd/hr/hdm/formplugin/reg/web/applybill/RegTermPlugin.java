/*
 * Backs the terminate confirm page: when OK is clicked with a reason filled in, it loads the bills
 * whose ids were passed in, stamps them with the reason, time and current user, and terminates
 * them in one transaction. The outcome goes back to the parent as a map with source btnok and
 * result success or fail, and the page then closes. Clicks on other controls are ignored.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;

/**
 * 转正单终止确认：填写终止原因后终止所传单据（ids），把结果（source、result）交回父页面
 */
public class RegTermPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(RegTermPlugin.class);

    private static final String KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btnok is registered here, so it is the one click this plugin acts on.
        this.addClickListeners(KEY_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (!KEY_OK.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        // A blank reason stops here with the page still open.
        String reason = (String) this.getModel().getValue("termreason");
        if (HRStringUtils.isBlank(reason)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写终止原因。", "RegTermPlugin_0",
                "hr-hdm-formplugin"));
            return;
        }
        // ids is the list put in by RegPageUtils.showTerminateConfirm.
        List<Object> ids = this.getView().getFormShowParameter().getCustomParam("ids");
        DynamicObject[] bills = HDMRegBaseBillRepository.getInstance().query(
            "id,billno,billstatus,auditstatus,regstatus,person,bemployee,affaction,effectdate,termreason,termdate,termuser,modifytime",
            new QFilter[] {new QFilter("id", "in", ids)});
        // One timestamp is shared so every bill in the batch carries the same termination time.
        Date now = new Date();
        for (DynamicObject bill : bills) {
            bill.set("termreason", reason);
            bill.set("termdate", now);
            bill.set("termuser", RequestContext.get().getCurrUserId());
        }
        Map<String, String> result = new HashMap<>(2);
        result.put("source", KEY_OK);
        // The result starts as success and changes only if the process throws.
        result.put("result", "success");
        // The handle closes at the end of the block, committing unless markRollback was called.
        try (TXHandle handle = TX.required()) {
            try {
                IRegBillService.getInstance().doBatchTerminateProcess(bills);
                // Each bill is synced after the batch process inside the same transaction, so a
                // sync failure also rolls back the termination.
                for (DynamicObject bill : bills) {
                    IPersonAboutService.getInstance().syncHPFSAfterTerminate(bill);
                }
            } catch (Exception exception) {
                // The exception is logged and not rethrown, so the parent still receives a result
                // and the page still closes.
                handle.markRollback();
                LOGGER.error("reg terminate exception:", exception);
                result.put("result", "fail");
            }
        }
        // The map reaches the parent through the close callback set when this page was opened.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
