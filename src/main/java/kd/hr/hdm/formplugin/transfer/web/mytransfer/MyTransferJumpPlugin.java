/*
 * Routes the current user's entry into their transfer applications. preOpenForm validates the
 * user's primary file and loads the employee's transfer bills. It then picks one of three targets:
 * a new bill, a view of the newest bill, or the bill list. It stores that choice, the person and
 * employee ids and a caption in the form's custom params. beforeBindData reads those params back,
 * opens the bill form or the list in a new main tab and closes this form, so preOpenForm must have
 * run first.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.PermissionValidateUtil;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 * description: 仅用于跳转新界面我要调动列表页面
 *
 */
public class MyTransferJumpPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(MyTransferJumpPlugin.class);
    /**
     * Application code used for the permission check and handed to the opened bill as its
     * permission-check app.
     */
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Custom param key under which the bill form receives HSSC_APP_ID.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";
    /**
     * 我要调动打开方式
     */
    public static final String OPEN_TYPE = "openType";
    /**
     * Custom param key holding the primary key of the bill to view; set only on the view path.
     */
    public static final String PK_ID = "pkId";
    /**
     * Open type value meaning the bill list is shown instead of a single bill.
     */
    public static final String LIST = "list";
    /**
     * 我要调动显示目标，主容器
     */
    public static final String CONTENT = "content";

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // Holds every param passed on to the target bill or list; beforeBindData copies the whole
        // map.
        Map<String, Object> customParam = new HashMap(16);
        // 1、数据校验
        // 1.1 当前用户有且只有一个人员为主维度档案, 且确定人员
        DynamicObject ermanFile = IMyTransferNewValidatorService.getInstance().primaryErmanFileValidate();

        // ermanFile is read here and for person_id below without a null check, so both reads rely
        // on the validator returning a record.
        long employeeId = ermanFile.getLong("employee_id");

        // 2、查询业务数据
        // 2.1 根据员工查询员工下的调动申请
        DynamicObject[] myTransferBills = ITransferBillService.getInstance().getMyTransferBills(employeeId);

        //3、业务逻辑
        String caption = ResManager.loadKDString("新增调动申请", "MyTransferJumpPlugin_2", "hr-hdm-formplugin");

        // A null result is handled the same as an empty array.
        if (myTransferBills == null || myTransferBills.length < 1) { // 3.1 若无单据则判定是否有新增权限，然后走新增页面
            checkPermission("47156aff000000ac");

            // 校验通过后走新增页面
            IMyTransferNewValidatorService.getInstance().inProcessByHrValidate().test(employeeId);
            // ADDNEW matches neither VIEW nor LIST in beforeBindData, so the bill opens with no
            // primary key set.
            customParam.put(OPEN_TYPE, OperationStatus.ADDNEW);

        } else { // 3.2 若有单据，需要校验查询权限
            checkPermission("47150e89000000ac");

            // 查找最新单据, 可能存在多条, 需要按照单据创建时间, 取一条最新的单据数据
            DynamicObject bill = Arrays.stream(myTransferBills).max(Comparator.comparing(dynamicObject -> dynamicObject.getDate("createtime"))).get();
            // The array is non-empty in this branch, so get() on the max lookup above always
            // yields a bill; the latest createtime wins.
            String billStatus = bill.getString("billstatus");
            // For example, billstatus C with transferstatus 4 opens the bill for viewing, while C
            // with transferstatus 3 falls to the list branch.
            if ("A".equals(billStatus) || "G".equals(billStatus)
                    || "B".equals(billStatus) || "D".equals(billStatus)
                    || ("C".equals(billStatus) && "4".equals(bill.getString("transferstatus")))) {
                // 最新调动申请单仍在处理中，直接跳到查看页面
                customParam.put(PK_ID, bill.getPkValue());
                customParam.put(OPEN_TYPE, OperationStatus.VIEW);
                // The caption is formatted with the name from the erman file, replacing the
                // default add caption.
                caption = String.format(ResManager.loadKDString("%s的调动申请", "MyTransferJumpPlugin_4", "hr-hdm-formplugin"), ermanFile.getString("name"));
            } else {
                // 跳转单据列表
                caption = ResManager.loadKDString("我的调动申请列表", "MyTransferJumpPlugin_3", "hr-hdm-formplugin");
                customParam.put(OPEN_TYPE, LIST);
            }
        }
        // Set in every branch, so the opened bill or list always receives the person and employee
        // ids.
        customParam.put("person", ermanFile.getLong("person_id"));
        customParam.put("employee", employeeId);
        // beforeBindData reads these values back from the show parameter.
        event.getFormShowParameter().setCaption(caption);
        event.getFormShowParameter().setCustomParams(customParam);
    }

    /**
     * 进入我要调动页签权限校验
     */
    private void checkPermission(String permItemId) {
        // Checks the given item against the hdm_mytransferbill form under the hssc app.
        boolean isPermission = PermissionValidateUtil.checkPermission(HSSC_APP_ID, "hdm_mytransferbill", permItemId);
        // Only the two item ids used in preOpenForm map to an error message; a denied check on any
        // other id returns without throwing.
        if (!isPermission) {
            if ("47156aff000000ac".equals(permItemId)) {
                throw new KDBizException(ResManager.loadKDString("无“我要调动”的“新增”权限，请联系管理员。", "MyTransferJumpPlugin_9", "hr-hdm-formplugin"));
            }
            if ("47150e89000000ac".equals(permItemId)) {
                throw new KDBizException(ResManager.loadKDString("无“我要调动”的“查询”权限，请联系管理员。", "MyTransferJumpPlugin_8", "hr-hdm-formplugin"));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object openType = customParams.get(OPEN_TYPE);
        // Used for the VIEW and add cases; the LIST case returns early and leaves it unused.
        BillShowParameter showParameter = new BillShowParameter();
        // 正在填单或者审批中的业务，都需要打开我的调动申请单据
        showParameter.setFormId("hdm_mytransferbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Passes on everything preOpenForm stored, including the person and employee ids.
        showParameter.setCustomParams(customParams);
        // 设置单据权限校验的应用编码
        showParameter.setCustomParam(CHECK_RIGHT_APP_ID, HSSC_APP_ID);
        showParameter.setCaption(formShowParameter.getCaption());
        // 关闭回调
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_mytransferbill"));

        if (Objects.equals(openType, OperationStatus.VIEW.name())) {
            showParameter.setStatus(OperationStatus.VIEW);
            // The pk comes from PK_ID, which preOpenForm sets only when it chose the view path.
            showParameter.setPkId(customParams.get(PK_ID));
        } else if (Objects.equals(openType, LIST)) {
            switchToBillList(customParams);
            return;
        }
        // The jump form closes right after handing off to the bill.
        this.getView().showForm(showParameter);
        this.getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Closes this view when the bill or list opened with this action id is closed; other
        // callbacks get only the superclass handling.
        if ("hdm_mytransferbill".equals(actionId)) {
            this.getView().close();
        }
    }

    /**
     * 跳转到我的调动申请单据列表
     */
    private void switchToBillList(Map<String, Object> customParam) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hdm_mytransferbill");
        listShowParameter.setFormId("bos_list");
        listShowParameter.setClientParam("requestBeforeClose", true);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Unlike the bill path, the list does not get the CHECK_RIGHT_APP_ID param.
        listShowParameter.getCustomParams().putAll(customParam);
        // Places the list in the CONTENT container.
        listShowParameter.getOpenStyle().setTargetKey(CONTENT);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "hdm_mytransferbill"));
        IFormView formView = this.getView();
        formView.showForm(listShowParameter);
        this.getView().close();
    }
}
