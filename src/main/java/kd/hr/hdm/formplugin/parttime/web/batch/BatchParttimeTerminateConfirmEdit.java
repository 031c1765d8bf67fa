/*
 * Confirmation dialog that terminates a batch part-time bill when its OK button is clicked. The
 * click handler reads the batch id from the custom parameter "id". It loads the batch bill and the
 * apply bills linked to it through "mid", then uses the batch's billstatus to decide whether to
 * reject with a notification or terminate. Termination abandons any running workflow and marks the
 * batch and its apply bills in memory. It then saves them and records a person change in one
 * transaction. All messages go to the parent view, whose actions are sent before this dialog
 * closes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.parttime.PerChgBizUtils;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class BatchParttimeTerminateConfirmEdit extends HRCoreBaseBillEdit implements ClickListener {
    private static final String BTNOK = "btnok";
    /**
     * Holds the billstatus codes for which discardWorkFlow looks up and abandons a workflow
     * instance; they are the same three codes that validateAndTerminateParttime sends straight to
     * termination.
     */
    private static final Set<String> INPROCESS_BILLSTATUS = Arrays.stream(new String[] {"B", "G", "D"}).collect(Collectors.toSet());
    private static final Log LOGGER = LogFactory.getLog(BatchParttimeTerminateConfirmEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if (BTNOK.equals(button.getKey())) {
            FormShowParameter formShowParameter =  this.getView().getFormShowParameter();
            // The opener must pass the batch bill's primary key under "id"; it drives both queries
            // below.
            Object pkvalue = formShowParameter.getCustomParam("id");
            validateAndTerminateParttime(pkvalue);
        }
    }

    private void validateAndTerminateParttime(Object pkvalue) {
        DynamicObject parttimeBill = ParttimeBatchRepository.getInstance().queryOne("id, billno,billstatus, auditstatus, modifytime, termuser, termdate, termreason, "
                + "entryentity, entryentity.parttimestatus", pkvalue);
        // Apply bills belong to the batch through their "mid" field, which holds the batch bill's
        // id.
        QFilter qFilter = new QFilter("mid", "=", parttimeBill.getLong("id"));
        DynamicObject[] entryBills = ParttimeApplyRepository.getInstance().query("id, billno, parttimestatus, auditstatus, billstatus, affaction,person,primaryemployee,primarycmpemp,primarydepemp,effectdate,modifytime",
                qFilter.toArray(),null);
        switch (parttimeBill.getString("billstatus")) {
            case "A":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为暂存，不可终止流程。",
                        "BatchParttimeTerminateEdit_1", "hr-hdm-formplugin", new Object[0]));
                break;
            case "E":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为审批不通过，不可终止流程。",
                        "BatchParttimeTerminateEdit_2", "hr-hdm-formplugin", new Object[0]));
                break;
            case "F":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为已废弃，不可终止流程。",
                        "BatchParttimeTerminateEdit_3", "hr-hdm-formplugin", new Object[0]));
                break;
            case "B":
            case "D":
            case "G":
                terminateParttime(parttimeBill, entryBills);
                break;
            case "C":
                DynamicObjectCollection dynamicObjectCollection = parttimeBill.getDynamicObjectCollection("entryentity");
                boolean flag = true;
                // Termination runs once, as soon as any entry row still has parttimestatus "0"; if
                // no row does, including when there are no rows, flag stays true and the error is
                // shown instead.
                for (DynamicObject dy : dynamicObjectCollection) {
                    String parttimestatus = dy.getString("parttimestatus");
                    if ("0".equals(parttimestatus)) {
                        terminateParttime(parttimeBill, entryBills);
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为审批通过，且兼职人员的兼职流程状态均为已兼职或兼职流程终止，不可终止流程。",
                            "BatchParttimeTerminateEdit_5", "hr-hdm-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
        // Runs in every branch, including unknown statuses: it sends the parent view's pending
        // actions, such as the notification queued above, and then closes this dialog.
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    private void terminateParttime(DynamicObject parttimeBill, DynamicObject[] entryBills) {
        // Must run before billstatus is changed below, because discardWorkFlow decides from the
        // current billstatus whether a workflow is in process; setting "F" first would skip the
        // abandon.
        discardWorkFlow(parttimeBill);
        Date date = new Date();
        // Status "C" is kept and any other status becomes "F". For example, a batch in "B" ends as
        // billstatus "F" and auditstatus "F", while a batch in "C" keeps billstatus "C" and only
        // its auditstatus becomes "F".
        if (!"C".equals(parttimeBill.getString("billstatus"))) {
            parttimeBill.set("billstatus", "F");
        }
        parttimeBill.set("auditstatus", "F");
        parttimeBill.set("modifytime", date);
        // The termination reason is read from this dialog's own model, not from the batch bill.
        parttimeBill.set("termreason", this.getModel().getValue("termreason"));
        parttimeBill.set("termuser", RequestContext.get().getCurrUserId());
        parttimeBill.set("termdate", date);
        // Apply bills are only changed in memory here; they are saved together with the batch
        // inside the transaction below.
        discardEntryBills(entryBills, date);
        try (final TXHandle required = TX.required()) {
            try {
                ParttimeApplyRepository.getInstance().update(parttimeBill);
                ParttimeApplyRepository.getInstance().update(entryBills);
                PerChgBizUtils.personChangeRecord(entryBills, PerChgBizOperateType.CHGOPERATION_DISCARDSCHEDULE);
            } catch (Exception ex) {
                // Marking rollback undoes both updates and the change record, and the early return
                // keeps the success notification from showing; the in-memory objects stay
                // modified.
                required.markRollback();
                LOGGER.error("batch parttime termanate exception:", ex);
                getView().getParentView().showErrorNotification(ResManager.loadKDString("终止流程失败。",
                        "BatchParttimeTerminateEdit_6", "hr-hdm-formplugin", new Object[0]));
                return;
            }
        }
        getView().getParentView().showSuccessNotification(ResManager
                .loadKDString("终止流程成功。",
                        "BatchParttimeTerminateEdit_4", "hr-hdm-formplugin", new Object[0]));
    }

    /**
     * The apply bills that a termination discards: statuses, modify time and part-time status, as a batch's
     * termination leaves them (saved by the caller).
     */
    public static void discardEntryBills(DynamicObject[] entryBills, Date date) {
        for (DynamicObject entryBill : entryBills) {
            entryBill.set("modifytime", date);
            // For example, an apply bill with billstatus "C", auditstatus "C" and parttimestatus
            // "0" ends as "C", "F", "-1". With parttimestatus "1" instead, only modifytime
            // changes.
            if (!"C".equals(entryBill.getString("billstatus"))) {
                entryBill.set("billstatus", "F");
            }
            if (!"C".equals(entryBill.getString("auditstatus"))) {
                entryBill.set("auditstatus", "F");
            } else {
                // This check must read parttimestatus before the step below rewrites "0" to "-1".
                if (!"1".equals(entryBill.getString("parttimestatus"))) {
                    entryBill.set("auditstatus", "F");
                }
            }
            if ("0".equals(entryBill.getString("parttimestatus"))) {
                entryBill.set("parttimestatus", "-1");
            }
        }
    }

    public static void discardWorkFlow(DynamicObject partTimeBill) {
        /*
         * 废弃流程
         */
        String billStatus = partTimeBill.getString("billstatus");
        if (INPROCESS_BILLSTATUS.contains(billStatus)) {
            // The workflow business key is the bill id as a string.
            String billId = partTimeBill.get("id").toString();
            Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
            // A null or 0 result means the bill has no process instance, so nothing is abandoned.
            if (!Objects.isNull(instanceId) && !instanceId.equals(0L)) {
                // TX.notSupported runs the abandon outside any surrounding transaction; a failure
                // is only logged, so the caller's termination goes on regardless.
                try (final TXHandle txHandle = TX.notSupported()) {
                    LOGGER.info("PartBill terminate work flow , instanceid : [{}]", instanceId);
                    WorkflowServiceHelper.abandon(instanceId);
                } catch (Exception exception) {
                    LOGGER.error("batchparttime terminate exception:", exception);
                }
            }
        }
    }

}
