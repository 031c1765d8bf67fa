/*
 * Terminates a batch regularization bill from a dialog that receives the batch bill id as the
 * custom parameter "id". Before the OK click goes through, checkTermination loads the batch bill's
 * status and entries and cancels the click with an error when that state blocks termination. The
 * click handler then checks the reason length and updates the batch bill's status, abandoning its
 * workflow instance for some statuses. It stamps the termination user, date and reason on the
 * batch bill and on each qualifying per-person bill, runs the batch terminate process and person
 * sync, saves the batch bill, and finally notifies and refreshes the parent view before closing.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

public class BatchRegTermEdit extends AbstractFormPlugin {
    private static final String KEY_OK = "btnok";
    /** log**/
    private static final Log LOGGER = LogFactory.getLog(BatchRegTermEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the OK button gets a listener, so beforeClick and click act only on it.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Control)evt.getSource()).getKey();
        // beforeClick runs before click, and a cancel set by checkTermination keeps click from
        // running at all.
        if (HRStringUtils.equals("btnok", key)) {
            this.checkTermination(evt);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // When the reason is too long, the validator shows an error and nothing is changed, so the
        // dialog stays open.
        if (StringUtils.equals(source.getKey(), "btnok") &&this.validateMustInputAndLength()) {
            Long billId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            DynamicObject batchBillDy = IBatchRegBillService.getInstance().queryOne("termuser,termdate,termreason,billstatus,auditstatus,entryentity.id,entryentity.regstatus,entryentity.syncstatus",billId);
            // 单据分录
            DynamicObjectCollection entryDyCollection = batchBillDy.getDynamicObjectCollection("entryentity");
            String billstatus = batchBillDy.getString("billstatus");
            // Codes B, D and G set both billstatus and auditstatus to F and abandon the workflow,
            // and C sets only auditstatus to F. Any other code leaves both unchanged. Example:
            // billstatus "D" becomes "F", auditstatus becomes "F", and the workflow instance is
            // abandoned.
            if (!"B".equals(billstatus) && !"D".equals(billstatus) && !"G".equals(billstatus)) {
                if ("C".equals(billstatus)) {
                    batchBillDy.set("auditstatus", "F");
                }
            } else {
                batchBillDy.set("billstatus", "F");
                batchBillDy.set("auditstatus", "F");
                this.terminateWorkFlow(batchBillDy);
            }
            String reason = (String)this.getModel().getValue("termreason");
            // One Date instance is shared by the batch bill and every per-person bill, so their
            // termination and modify times match exactly.
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            batchBillDy.set("termuser", currUserId);
            batchBillDy.set("termdate", date);
            batchBillDy.set("termreason", reason);
            // Keeps entries whose regstatus is neither REJECT_REG nor ALREADY_REGED, and their ids
            // are then looked up as bill ids. Example: entries with ALREADY_REGED, REJECT_REG and
            // REG_PENDINGTOBEVALID leave only the third id.
            List<Long> successPkIds = entryDyCollection.stream().filter(temp -> !RegBusinessStatusEnum.REJECT_REG.getCode().equals(temp.getString("regstatus")) && !RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(temp.getString("regstatus"))).map(o -> o.getLong("id")).collect(Collectors.toList());
            DynamicObject[] bills = this.getBillsByPks(successPkIds);
            // With no matching bills, the error branch runs and the batch bill changes made above
            // are never saved, because update is called only in the success branch.
            if (bills != null && bills.length >= 1) {
                List<DynamicObject> successDys = new ArrayList<>(bills.length);
                DynamicObject[] billArray = bills;
                int length = bills.length;

                for(int i = 0; i < length; ++i) {
                    DynamicObject bill = billArray[i];
                    // Only bills whose primary key is in the kept id list are stamped and
                    // collected.
                    if (successPkIds.contains(bill.getPkValue())) {
                        bill.set("termreason", reason);
                        bill.set("termdate", date);
                        bill.set("termuser", currUserId);
                        bill.set("modifytime", date);
                        successDys.add(bill);
                    }
                }

                // The terminate process runs once for all collected bills, each bill is then
                // synced individually, and only after that is the batch bill saved.
                IRegBillService.getInstance().doBatchTerminateProcess(successDys.toArray(new DynamicObject[successDys.size()]));
                successDys.forEach((dy) -> {
                    IPersonAboutService.getInstance().syncHPFSAfterTerminate(dy);
                });
                IBatchRegBillService.getInstance().update(new DynamicObject[]{batchBillDy});
                IFormView view = this.getView();
                IFormView parentView = view.getParentView();
                // The message is shown on the parent because this dialog closes right after. The
                // parent is refreshed, and its queued actions are sent along with this view's
                // response.
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("终止成功。", "RegTermPlugin_11", "hr-hdm-formplugin", new Object[0]));
                parentView.invokeOperation("refresh");
                view.sendFormAction(parentView);
                this.getView().close();
            } else {
                IFormView view = this.getView();
                IFormView parentView = view.getParentView();
                // Same refresh-and-close sequence as the success path, but with an error message.
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("分录中没有满足终止要求的数据，终止失败。", "RegTermPlugin_10", "hr-hdm-formplugin", new Object[0]));
                parentView.invokeOperation("refresh");
                view.sendFormAction(parentView);
                this.getView().close();
            }
        }

    }

    private boolean validateMustInputAndLength() {
        // String.valueOf turns a null value into the text "null", so an empty reason passes and
        // only a length over 255 fails. Example: 256 characters are rejected, and 255 are
        // accepted.
        String termReason = String.valueOf(this.getModel().getValue("termreason"));
        if (!StringUtils.isEmpty(termReason) && termReason.length() > 255) {
            this.getView().showErrorNotification(ResManager.loadKDString("终止流程原因 输入长度非法，请输入不大于255字符长度的数据", "RegTermPlugin_1", "hr-hdm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    private DynamicObject[] getBillsByPks(List<Long> successPkIds) {
        // Includes the four termination fields that click sets on each bill.
        String selectProperties = "billstatus,person,org,billno,ermanfile,probation,affaction,probationunit,probationex,probationunitex,auditstatus,regbilltype,billstatus,regstatus,entrydate,effectdate,ismobile,bemployee,regcategory,termreason,termdate,termuser,modifytime,preactualdate,postponeprobation,regcomment";
        return HDMRegBaseBillRepository.getInstance().query(selectProperties, new QFilter[]{new QFilter("id", "in", successPkIds)});
    }

    private void checkTermination(BeforeClickEvent evt) {
        Long billId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        DynamicObject batchBillDy = IBatchRegBillService.getInstance().queryOne("billstatus,entryentity.id,entryentity.regstatus,entryentity.syncstatus",billId);
        // If the batch bill is not found, the click is not cancelled.
        if (ObjectUtils.isEmpty(batchBillDy)) {
            return;
        }
        String billStatus = batchBillDy.getString("billstatus");
        String message = "";
        // TEMPSTORAGE, APPROVEREJECTED and ABANDONED always block with their own message, and
        // APPROVEPASSED blocks only on the entry checks below. Any other status passes.
        if (RegBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为暂存，不可终止流程。", "RegTermPlugin_5", "hr-hdm-formplugin");
        } else if (RegBillStatusEnum.APPROVEREJECTED.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为审批不通过，不可终止流程。", "RegTermPlugin_6", "hr-hdm-formplugin");
        } else if (RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)) {
            message = ResManager.loadKDString("检测到当前单据状态为已废弃，不可终止流程。", "RegTermPlugin_7", "hr-hdm-formplugin");
        } else if (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)) {
            DynamicObjectCollection entryDyCollection = batchBillDy.getDynamicObjectCollection("entryentity");
            // An approved bill with no entries is let through without a message.
            if (ObjectUtils.isEmpty(entryDyCollection)) {
                return;
            }
            // Entries still pending to become valid whose syncstatus is "-1" are the ones the
            // message below describes as still syncing.
            List<DynamicObject> listSync = entryDyCollection.stream().filter((o) -> {
                return RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString("regstatus"))&&"-1".equals(o.getString("syncstatus"));
            }).collect(Collectors.toList());
            List<DynamicObject> listReg = entryDyCollection.stream().filter((o) -> {
                return RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString("regstatus"));
            }).collect(Collectors.toList());
            if (listSync.size() > 0) {
                message = ResManager.loadKDString("检测到当前单据中有人员的转正状态为转正待生效且同步人员状态为同步中，不可终止流程，请稍后重试。", "RegTermPlugin_8", "hr-hdm-formplugin", new Object[0]);
            }
            // An empty listReg implies an empty listSync, so this message never overwrites the
            // sync message. Example: two entries that are both ALREADY_REGED leave listReg empty
            // and block termination.
            if (listReg.size() == 0) {
                message = ResManager.loadKDString("检测到当前单据状态为审批通过，且待转正人员的转正状态均为已转正或不予转正，不可终止流程。", "RegTermPlugin_9", "hr-hdm-formplugin");
            }
        }
        if (!ObjectUtils.isEmpty(message)) {
            this.getView().showErrorNotification(message);
            // Cancelling the event stops the framework from calling click.
            evt.setCancel(true);
        }
    }

    private void terminateWorkFlow(DynamicObject dy) {
        String billId = dy.get("id").toString();

        // The batch bill id is the workflow business key. A null or 0 instance id means there is
        // no instance, and nothing is abandoned.
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        if (!Objects.isNull(instanceId) && !instanceId.equals(Long.valueOf(0L))) {
            try {
                LOGGER.info("BatchRegbill terminate work flow , instanceid : [{}]", instanceId);
                // TX.notSupported suspends the current transaction, so abandon runs outside it.
                // Closing the handle in finally resumes the transaction, and a close failure is
                // attached as suppressed when abandon itself threw.
                TXHandle txHandle = TX.notSupported();
                Throwable e=null;

                // 挂起当前事务后废弃流程实例
                try {
                    WorkflowServiceHelper.abandon(instanceId);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (txHandle != null) {
                        if (e != null) {
                            try {
                                txHandle.close();
                            } catch (Throwable e2) {
                                e.addSuppressed(e2);
                            }
                        } else {
                            txHandle.close();
                        }
                    }

                }
            } catch (Exception exception) {
                // Exceptions from abandon or close are only logged, so click goes on to update the
                // bills even when abandoning fails.
                LOGGER.error(exception);
            }
        }

    }
}
