/*
 * Manages two independently collapsible sections, transfer-in and transfer-out, of the job
 * information card in the mobile transfer approval view. Each section has a down panel and arrow
 * that expand it and an up panel and arrow that collapse it. Expanding or collapsing shows or
 * hides that section's four extra fields and swaps the two panels. Before binding, both sections
 * start collapsed. Then each side hides two of its position, standard-position and job controls,
 * chosen by postpattern for the a-side and bpostpattern for the b-side. Clicks never touch those
 * controls, so the visibility set at binding holds while sections open and close.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;

/**
 * @description : 消息卡片调动审批界面调岗信息通用类
 */
public class TransferJobInfoAuditMobPlugin extends AbstractMobBillPlugIn {
    /**
     * 面板箭头向下
     */
    private static final String TRANSFERIN_PANEL_DOWN = "transferinpaneldown";
    /**
     * 箭头向下
     */
    private static final String TRANSFERIN_VECTOR_DOWN = "transferin_vectorap_down";
    /**
     * 面板箭头向上
     */
    private static final String TRANSFERIN_PANEL_UP = "transferinpanelup";
    /**
     * 箭头向上
     */
    private static final String TRANSFERIN_VECTOR_UP = "transferin_vectorap_up";
    /**
     * 面板箭头向下
     */
    private static final String TRANSFEROUT_PANEL_DOWN = "transferoutpaneldown";
    /**
     * 箭头向下
     */
    private static final String TRANSFEROUT_VECTOR_DOWN = "transferout_vectorap_down";
    /**
     * 面板箭头向上
     */
    private static final String TRANSFEROUT_PANEL_UP = "transferoutpanelup";
    /**
     * 箭头向上
     */
    private static final String TRANSFEROUT_VECTOR_UP = "transferout_vectorap_up";

    /**
     * 调入面板展开
     */
    private static final String[] TRANSFERIN_CONTROL_FIELDS = new String[]{"abaselocation", "amanagescope",
            "arealitysuperior", "arealityorgleader"};

    /**
     * 调出面板展开
     */
    private static final String[] TRANSFEROUT_CONTROL_FIELDS = new String[]{"bbaselocation", "bmanagescope",
            "bsuperior", "borgleader"};


    /**
     * 添加监听
     */
    @Override
    public void registerListener(EventObject e) {
        // All eight controls are cast and given this plugin as their click listener, so each must
        // exist on the form with that type. Because every key is distinct, click can tell the
        // sections apart by key alone.
        super.registerListener(e);
        //获取事件源
        Container transferInPanelDown = (Container) this.getControl(TRANSFERIN_PANEL_DOWN);
        Vector transferInVectorDown = (Vector) this.getControl(TRANSFERIN_VECTOR_DOWN);
        Container transferInPanelUp = (Container) this.getControl(TRANSFERIN_PANEL_UP);
        Vector transferInVectorUp = (Vector) this.getControl(TRANSFERIN_VECTOR_UP);

        Container transferOutPanelDown = (Container) this.getControl(TRANSFEROUT_PANEL_DOWN);
        Vector transferOutVectorDown = (Vector) this.getControl(TRANSFEROUT_VECTOR_DOWN);
        Container transferOutPanelUp = (Container) this.getControl(TRANSFEROUT_PANEL_UP);
        Vector transferOutVectorUp = (Vector) this.getControl(TRANSFEROUT_VECTOR_UP);
        //注册事件
        transferInPanelDown.addClickListener(this);
        transferInVectorDown.addClickListener(this);
        transferInPanelUp.addClickListener(this);
        transferInVectorUp.addClickListener(this);

        transferOutPanelDown.addClickListener(this);
        transferOutVectorDown.addClickListener(this);
        transferOutPanelUp.addClickListener(this);
        transferOutVectorUp.addClickListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Keys route to one of four branches. Each panel falls through into its arrow's case, and
        // each branch changes only its own section's fields and panels.
        switch (control.getKey()) {
            case TRANSFERIN_PANEL_DOWN:
                //打开
            case TRANSFERIN_VECTOR_DOWN:
                Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(true, field)
                );
                // After expanding, the up panel replaces the down one, so the next tap collapses
                // the section.
                this.getView().setVisible(true, TRANSFERIN_PANEL_UP);
                this.getView().setVisible(false, TRANSFERIN_PANEL_DOWN);
                break;
            case TRANSFERIN_PANEL_UP:
                //收起
            case TRANSFERIN_VECTOR_UP:
                Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(false, field)
                );
                // Collapsing restores the state setDefaultControl gives the transfer-in section.
                this.getView().setVisible(true, TRANSFERIN_PANEL_DOWN);
                this.getView().setVisible(false, TRANSFERIN_PANEL_UP);
                break;
            case TRANSFEROUT_PANEL_DOWN:
                //打开
            case TRANSFEROUT_VECTOR_DOWN:
                // Same steps as the transfer-in expand, applied to the b-prefixed fields and the
                // transfer-out panels.
                Arrays.stream(TRANSFEROUT_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(true, field)
                );
                this.getView().setVisible(true, TRANSFEROUT_PANEL_UP);
                this.getView().setVisible(false, TRANSFEROUT_PANEL_DOWN);
                break;
            case TRANSFEROUT_PANEL_UP:
                //收起
            case TRANSFEROUT_VECTOR_UP:
                Arrays.stream(TRANSFEROUT_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(false, field)
                );
                this.getView().setVisible(true, TRANSFEROUT_PANEL_DOWN);
                this.getView().setVisible(false, TRANSFEROUT_PANEL_UP);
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
        // Both sections start collapsed: the up panels are hidden, the down panels shown and all
        // extra fields hidden.
        this.getView().setVisible(false, TRANSFERIN_PANEL_UP, TRANSFEROUT_PANEL_UP);
        this.getView().setVisible(true, TRANSFERIN_PANEL_DOWN, TRANSFEROUT_PANEL_DOWN);
        Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                field -> this.getView().setVisible(false, field)
        );
        Arrays.stream(TRANSFEROUT_CONTROL_FIELDS).forEach(
                field -> this.getView().setVisible(false, field)
        );
        //根据任职方式设置调入\调出控件可见
        setVisibleApostPattern();
        // Runs after the collapse defaults and hides a different set of controls (position,
        // standard position, job), so the two steps do not override each other.
        setVisibleBpostPattern();
    }

    private void setVisibleApostPattern() {
        // postpattern picks which one of astposition, aposition and ajob stays visible: "0" keeps
        // astposition, "1" keeps aposition, and "2" keeps ajob. Any other value leaves all three
        // as the form defines them.
        String postPattern = this.getModel().getDataEntity().getString("postpattern");
        switch (postPattern) {
            case "0":
                this.getView().setVisible(false, "aposition", "ajob");
                break;
            case "1":
                this.getView().setVisible(false, "astposition", "ajob");
                break;
            case "2":
                this.getView().setVisible(false, "aposition", "astposition");
                break;
            default:
                break;
        }
    }

    private void setVisibleBpostPattern() {
        // Same rule for the b-side using bpostpattern; for example, "2" hides bposition and
        // bstposition and leaves bjob.
        String postPattern = this.getModel().getDataEntity().getString("bpostpattern");
        switch (postPattern) {
            case "0":
                this.getView().setVisible(false, "bposition", "bjob");
                break;
            case "1":
                this.getView().setVisible(false, "bstposition", "bjob");
                break;
            case "2":
                this.getView().setVisible(false, "bposition", "bstposition");
                break;
            default:
                break;
        }
    }

}
