/*
 * Drives the collapsible top card of the mobile transfer approval view and opens the transfer
 * description on request. Before binding, the card is collapsed: the up panel and the extra fields
 * are hidden and the down panel is shown. The description arrow is also hidden when the bill has
 * no description. Clicking the down panel or its arrow expands the card, and clicking the up panel
 * or its arrow collapses it; both swap which of the two panels is visible. A successful
 * viewdescription operation opens the description page as a floating view in view status.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description : 消息卡片调动审批界面顶部卡片通用类
 */
public class TransferBaseHeadAuditMobPlugin extends AbstractMobBillPlugIn {

    /**
     * 面板
     */
    private static final String PANEL_DOWN = "paneldown";
    /**
     * 向量
     */
    private static final String VECTOR_DOWN = "vectorap_down";
    /**
     * 面板
     */
    private static final String PANEL_UP= "panelup";
    /**
     * 向量
     */
    private static final String VECTOR_UP = "vectorap_up";
    /**
     * 面板
     */
    private static final String PANEL_DESCRIPTION = "descriptionpanelapview";
    /**
     * 向量
     */
    private static final String VECTOR_DESCRIPTION = "descriptionvector";

    /**
     * 调动描述弹框
     */
    private static final String PAGE_TRANSFERDESCRIPTION_M ="hdm_transferdescription_m";
    /**
     * 查看调动描述
     */
    private static final String OP_VIEWDESCRIPTION ="viewdescription";
    /**
     * These fields are shown on expand and hidden on collapse and by default.
     * descriptionpanelapview is also PANEL_DESCRIPTION, which the expand branch hides again when
     * the description is empty.
     */
    private static final String[] CONTROL_FIELDS = new String[]{"affaction", "transferoutlastdate",
        "descriptionpanelapview"};

    /**
     * 添加监听
     */
    @Override
    public void registerListener(EventObject e) {
        // click below acts only on these four keys, and the controls reach it through the
        // listeners added here. Each control is cast, so the form must define it with that type.
        super.registerListener(e);
        //获取事件源
        Container panelDown = (Container) this.getControl(PANEL_DOWN);
        Vector vectorDown = (Vector) this.getControl(VECTOR_DOWN);
        Container panelUp = (Container) this.getControl(PANEL_UP);
        Vector vectorUp = (Vector) this.getControl(VECTOR_UP);
        //注册事件
        panelDown.addClickListener(this);
        vectorDown.addClickListener(this);
        panelUp.addClickListener(this);
        vectorUp.addClickListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Each panel falls through into its arrow's case, so tapping either one does the same
        // thing.
        switch (control.getKey()) {
            case PANEL_DOWN:
                //打开
            case VECTOR_DOWN:
                Arrays.stream(CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(true, field)
                );
                // This check comes after the loop because the loop has just made
                // descriptionpanelapview visible along with the other fields.
                if (HRObjectUtils.isEmpty(this.getModel().getValue("description"))) {
                    this.getView().setVisible(false, PANEL_DESCRIPTION);
                }
                this.getView().setVisible(true, PANEL_UP);
                this.getView().setVisible(false, PANEL_DOWN);
                break;
            case PANEL_UP:
                //收起
            case VECTOR_UP:
                // Collapse hides every field whatever the description holds, so no check is needed
                // here.
                Arrays.stream(CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(false, field)
                );
                this.getView().setVisible(true, PANEL_DOWN);
                this.getView().setVisible(false, PANEL_UP);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        //设置默认情况下的面板显示隐藏
        setDefaultControl();
    }

    private void setDefaultControl() {
        // Produces the same layout as the collapse branch of click, applied before the first bind.
        this.getView().setVisible(false, PANEL_UP);
        this.getView().setVisible(true, PANEL_DOWN);
        Arrays.stream(CONTROL_FIELDS).forEach(
                field -> this.getView().setVisible(false, field)
        );
        //当前详情无 调动描述时 面板不可见
        Object description = this.getModel().getValue("description");
        // Only the description arrow is hidden here. Expanding keeps descriptionpanelapview hidden
        // when the description is empty.
        if(HRObjectUtils.isEmpty(description)){
            this.getView().setVisible(false, VECTOR_DESCRIPTION);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult result = e.getOperationResult();
        // Only a non-null, successful result opens the page. A failed or missing result does
        // nothing.
        if (result != null && result.isSuccess()) {
            String operateKey = e.getOperateKey();
            if(OP_VIEWDESCRIPTION.equals(operateKey)){
                this.showDescription();
            }
        }
    }

    private void showDescription() {
        Map<String, Object> customMap = new HashMap<>();
        // The floating page is opened for this bill's pk in view status, with no target container
        // key.
        customMap.put("id", this.getModel().getDataEntity().getPkValue());
        customMap.put("status", OperationStatus.VIEW);
        //显示调动描述页面
        TransferPageUtil.showPageNoAuthByPkId(this.getView(),PAGE_TRANSFERDESCRIPTION_M,
                null, ShowType.Floating,customMap);
    }
}
