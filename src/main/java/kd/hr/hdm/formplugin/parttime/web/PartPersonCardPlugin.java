/*
 * Renders a part-time employee card and serves hover tips for the superior and charge people shown
 * on it. After binding, it passes the erManfile custom param to ParttimeUtils for rendering. For
 * every prefix in BUSINESS_CARD_ARR, an image control named prefix plus "image" gets a tips
 * listener. When a tip opens, the first entry of the matching prefix plus "info" list supplies the
 * id, name and number that the tip form reads.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.parttime.util.ParttimeUtils;

/**
 * @desc: 兼职领导/兼职负责人/兼职人员名片
 */
public class PartPersonCardPlugin extends HRCoreBaseBillEdit implements TipsListener {

    /**
     * Each prefix names both an image control (prefix + "image") and a list in erManfile (prefix +
     * "info"); adding a prefix requires both to exist.
     */
    private static final String[] BUSINESS_CARD_ARR = new String[] { "superior", "charge" };

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Arrays.stream(BUSINESS_CARD_ARR)
                .forEach(item -> addTipsListener(item));
    }

    @Override
    public void afterBindData(EventObject event) {
        Map<String, Object> erManFile = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("erManfile");
        // 名片信息渲染
        ParttimeUtils.showPersonCard(erManFile, this.getView());
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control)evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // A fresh parameter is created when the event carries none, so the custom params below
        // always have a target.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> erManFile = (Map<String, Object>)formShowParameter.getCustomParam("erManfile");
        for (String businessKey : BUSINESS_CARD_ARR) {
            // Matching uses startsWith, so a control key like superiorimage selects the superior
            // prefix.
            if (controlKey.startsWith(businessKey)) {
                // 兼职领导/负责人
                String key = businessKey;
                // Only the first person in the info list is shown; the list is expected to be
                // non-empty.
                Map<String, Object> leaderMap = ((List<Map<String, Object>>)erManFile.get(String.format(Locale.ROOT, "%sinfo", key))).get(0);
                // Values are stored as strings, which PartBusinessCardPlugin casts back and
                // parses.
                formshowParameter.setCustomParam("id", String.valueOf(leaderMap.get("id")));
                formshowParameter.setCustomParam("name", String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number", String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    private void addTipsListener(String key) {
        IFormView formView = this.getView();
        Image image = (Image)formView.getControl(String.format("%simage", key));
        // Forms without a given image control simply get no tip for that prefix.
        if (image != null) {
            image.addTipsListener(this);
        }

    }
}
