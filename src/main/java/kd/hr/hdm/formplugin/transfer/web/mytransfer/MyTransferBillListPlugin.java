/*
 * Limits the personal transfer-application list to bills created by the current user and swaps in
 * a custom data provider. Before each list operation it re-queries the selected keys to detect
 * rows deleted since the list loaded. It then applies checks for each operation: a new bill is
 * blocked while the employee already has a bill in an active status, submitting needs exactly one
 * row, and withdrawing needs every selected bill in status B. Clicking a bill's link opens it in
 * its own page, titled with the person's name read back from the bill.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.provider.MyTransferListProvider;

/**
 * @Description 我的-调动申请列表插件
 */
public class MyTransferBillListPlugin extends HRCoreBaseBillList {
    /**
     * Operation keys compared against FormOperate.getOperateKey() in beforeDoOperation.
     */
    private static final String SUBMITLIST = "submitlist";
    private static final String UNSUBMITLIST = "unsubmitlist";
    private static final String NEW = "new";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        long currUserId = RequestContext.get().getCurrUserId();
        // Both filters are added only when a user id is present; otherwise the list is not
        // narrowed to the creator.
        if (ObjectUtils.isNotEmpty(currUserId)) {
            QFilter personFilter = new QFilter("creator", "=", currUserId);
            QFilter originatorFilter = new QFilter("originator", "=", "4");
            e.getQFilters().add(personFilter);
            e.getQFilters().add(originatorFilter);
        }
        // Set in every case: newest creation time first, and among equal creation times the later
        // transfer date first.
        e.setOrderBy("createtime desc,transferdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces whatever provider the base class set, so rows are supplied by
        // MyTransferListProvider.
        args.setListDataProvider(new MyTransferListProvider());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // With nothing selected, every operation except new returns here with no checks; new goes
        // on because it needs no selected row.
        if (!HRStringUtils.equals(NEW, operateKey) && selectedRows.getPrimaryKeyValues().length == 0) {
            return;
        }
        // 判断数据是否已经被删除
        QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
        // Only billstatus is loaded, because the checks below need just the number of rows found
        // and, for withdrawal, each row's status.
        DynamicObject[] dys = ITransferBillService.getInstance().query("billstatus", qFilter.toArray());

        // For example, with three rows selected and one deleted elsewhere, the query returns two
        // objects, 2 ≠ 3, so the error shows and the operation is cancelled; refresh and new skip
        // this check.
        if (!(HRStringUtils.equals("refresh", operateKey) || HRStringUtils.equals(NEW, operateKey))) {
            if (dys.length != selectedRows.getPrimaryKeyValues().length) {
                getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferBillListPlugin_2", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        switch (operateKey) {
            case NEW:
                // The returned file's employee_id scopes both the existing-bill lookup and the
                // HR-process check below.
                DynamicObject ermanFile = IMyTransferNewValidatorService.getInstance().primaryErmanFileValidate();
                DynamicObject[] myTransferBills = ITransferBillService.getInstance().getMyTransferBills(ermanFile.getLong("employee_id"));
                if (myTransferBills != null) {
                    for (DynamicObject myTransferBill : myTransferBills) {
                        String billStatus = myTransferBill.getString("billstatus");
                        String transferStatus = myTransferBill.getString("transferstatus");
                        // The first bill in status A, B, D or G cancels the operation and puts
                        // that bill's number in the message; a null result skips the loop.
                        if ("A".equals(billStatus) || "B".equals(billStatus) ||
                                "D".equals(billStatus) || "G".equals(billStatus) ||
                                "transferstatus".equals(transferStatus)) {
                            String msg = String.format(Locale.ROOT, ResManager.loadKDString("员工已处于调动流程%1$s中，无法新增调动申请。",
                                    "MyTransferBillListPlugin_0", "hr-hdm-formplugin"), myTransferBill.getString("billno"));
                            getView().showErrorNotification(msg);
                            args.setCancel(true);
                            return;
                        }
                    }
                }
                // 员工是否已处于HR发起的流程中
                IMyTransferNewValidatorService.getInstance().inProcessByHrValidate().test(ermanFile.getLong("employee_id"));
                break;
            case SUBMITLIST:
                // size() counts the selected rows, so two or more cancel the submit.
                if (selectedRows.size() > 1) {
                    getView().showErrorNotification(ResManager.loadKDString("请选择唯一数据进行提交。", "MyTransferBillListPlugin_6", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                break;
            case UNSUBMITLIST:
                // The stream does not stop at the first match: each bill not in status B shows the
                // notification again and sets cancel.
                Arrays.stream(dys).forEach(dy -> {
                    if (!"B".equals(dy.getString("billstatus"))) {
                        getView().showErrorNotification(ResManager.loadKDString("只可撤销单据状态为“已提交”的单据。", "MyTransferBillListPlugin_5", "hr-hdm-formplugin"));
                        args.setCancel(true);
                    }
                });
                break;
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so the bill opens through TransferPageUtil instead.
        args.setCancel(true);
        IListView listview = (IListView) getView();
        // The focused row's key is cast to long, so the list's primary key must be a Long.
        long transferBillId = (long) listview.getFocusRowPkId();
        String name = getPersonNameByBillId(transferBillId);
        Map<String, Object> customParams = new HashMap<>(16);
        String caption =ResManager.loadKDString("%s的调动申请","MyTransferBillListPlugin_1", "hr-hdm-formplugin",name);
        TransferPageUtil.showPage(getView(), "hdm_mytransferbill", transferBillId, caption, customParams);
    }

    private String getPersonNameByBillId(long billId) {
        // Loads only the bill's person field; a missing bill throws KDBizException with the same
        // message used for deleted rows in beforeDoOperation, so no page opens.
        DynamicObject dy = ITransferBillService.getInstance().queryOne("person", billId);
        if (HRObjectUtils.isEmpty(dy)) {
            throw new KDBizException(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferBillListPlugin_2", "hr-hdm-formplugin"));
        } else {
            return dy.getString("person.name");
        }
    }
}
