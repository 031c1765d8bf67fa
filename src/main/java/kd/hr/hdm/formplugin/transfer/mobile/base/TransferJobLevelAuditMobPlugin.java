/*
 * Controls the job level change card of the mobile transfer approval view. The card has two
 * collapsible sections, transfer-in and transfer-out, plus four b-side labels filled from a map
 * passed in by the opening view. Click handling and the collapsed starting state follow the same
 * down/up panel and arrow pattern as the job info card. The toggled sets are seven a-side fields,
 * and three b-side fields plus jobinfopanel. Before binding, after both sections are collapsed,
 * the bevaluationjob custom parameter is read. Each of bjobscm, bjobseq, bjobfamily and bjobclass
 * then either gets a value from that map as label text or is hidden.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description : 消息卡片调动审批界面职级变动通用类
 */
public class TransferJobLevelAuditMobPlugin extends AbstractMobBillPlugIn {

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
     * 调出面板展开控件
     */
    private static final String TRANSFEROUT_JOBINFO_PANNEL = "jobinfopanel";

    /**
     * 调入面板展开
     */
    private static final String[] TRANSFERIN_CONTROL_FIELDS = new String[]{"ajoborg", "ajobscm", "ajobseq",
            "ajobfamily", "ajobclass", "ajobgradescm", "ajoblevelscm"};

    /**
     * 调出面板展开
     */
    private static final String[] TRANSFEROUT_CONTROL_FIELDS = new String[]{"bjoborg", "bjobgradescm", "bjoblevelscm"
        ,TRANSFEROUT_JOBINFO_PANNEL};

    /**
     * 调出职位类别\序列控件 -> 调任前职位信息中的属性
     */
    private static Map<String, String> customSetPropertyMap = new HashMap<>();

    static {
        // Keys are control keys on this form and values are keys looked up in the bevaluationjob
        // map. These four controls are not in TRANSFEROUT_CONTROL_FIELDS, so expand and collapse
        // leave them as setBJobInfo set them.
        customSetPropertyMap.put("bjobscm", "jobscm");
        customSetPropertyMap.put("bjobseq", "jobseq");
        customSetPropertyMap.put("bjobfamily", "jobfamily");
        customSetPropertyMap.put("bjobclass", "jobclass");
    }

    /**
     * 添加监听
     */
    @Override
    public void registerListener(EventObject e) {
        // As in the job info card, each of the eight controls is cast to its expected type and
        // bound to click.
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
        // Panel keys fall through into their arrow's branch, and each branch touches only its own
        // section.
        switch (control.getKey()) {
            case TRANSFERIN_PANEL_DOWN:
                //打开
            case TRANSFERIN_VECTOR_DOWN:
                Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(true, field)
                );
                this.getView().setVisible(true, TRANSFERIN_PANEL_UP);
                this.getView().setVisible(false, TRANSFERIN_PANEL_DOWN);
                break;
            case TRANSFERIN_PANEL_UP:
                //收起
            case TRANSFERIN_VECTOR_UP:
                Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                        field -> this.getView().setVisible(false, field)
                );
                this.getView().setVisible(true, TRANSFERIN_PANEL_DOWN);
                this.getView().setVisible(false, TRANSFERIN_PANEL_UP);
                break;
            case TRANSFEROUT_PANEL_DOWN:
                //打开
            case TRANSFEROUT_VECTOR_DOWN:
                // The transfer-out set includes jobinfopanel, so expanding shows that panel
                // together with bjoborg, bjobgradescm and bjoblevelscm.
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
        //设置调出调任前职级变动信息
        setBJobInfo();

    }

    private void setDefaultControl() {
        // Both sections start collapsed, the same state the collapse branches of click produce.
        this.getView().setVisible(false, TRANSFERIN_PANEL_UP, TRANSFEROUT_PANEL_UP);
        this.getView().setVisible(true, TRANSFERIN_PANEL_DOWN, TRANSFEROUT_PANEL_DOWN);
        Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(
                field -> this.getView().setVisible(false, field)
        );
        Arrays.stream(TRANSFEROUT_CONTROL_FIELDS).forEach(
                field -> this.getView().setVisible(false, field)
        );
    }

    private void setBJobInfo() {
        // Read from the show parameter. TransferBaseAuditMobPlugin puts the result of
        // DyTransferUtil.getPropMap under this same key in its customMap before opening the
        // job-level page.
        Object bEvaluationJob = this.getView().getFormShowParameter()
                .getCustomParam("bevaluationjob");
        // With no map at all, all four b-side labels are hidden.
        if(HRObjectUtils.isEmpty(bEvaluationJob)){
            customSetPropertyMap.keySet().forEach(
                    property -> this.getView().setVisible(false, property)
            );
        } else{
            // Treated as a map from property name to value, and each mapped control is handled on
            // its own.
            Map<String, Object> bEvaluationJobMap = (Map<String, Object>) bEvaluationJob;
            customSetPropertyMap.forEach(
                    (k,v) -> {
                        // For example, a map with jobscm set and jobseq empty puts String.valueOf
                        // of the jobscm value into the bjobscm label and hides bjobseq.
                        if(HRObjectUtils.isEmpty(bEvaluationJobMap.get(v))){
                            //隐藏调出调任前信息
                            this.getView().setVisible(false, k);
                        }else{
                            //显示调出调任前职级变动信息
                            TransferPageUtil.setLblText(this.getView(), k, String.valueOf(bEvaluationJobMap.get(v)));
                        }
                    }
            );
        }
    }
}
