/*
 * Shows one exam detail record, found by the "detailsId" custom parameter, on a mobile bill form.
 * While custom control metadata loads, it reads the record's entry rows and groups them through
 * RegExamCommon.parseEntryEntityData. From those groups it builds a nested flex panel tree of type
 * headers and item rows, each row with a name, star icons and a grade label, and supplies it under
 * the key flexpanel_detcont. Before data binding it queries the same record again for opinion,
 * score and comment to set header labels. Clicks close the view or fold the comment and detail
 * sections by swapping paired up/down icons.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.formplugin.reg.web.exam.RegExamCommon;

/**
 * Mobile bill plugin; it keeps no instance state, so every event rereads the record through the
 * detailsId parameter.
 */
public class RegexamMobPlugin extends AbstractMobBillPlugIn {

    private static final String VECTOR_CLOSE = "vector_close";// 关闭
    private static final String VECTOR_ACKUP = "vector_ackup";// 收起
    private static final String VECTOR_ACKDOWN = "vector_ackdown";// 展开
    private static final String VECTOR_DETUP = "vector_detup";// 收起
    private static final String VECTOR_DETDOWN = "vector_detdown";// 展开

    private static final String LABEL_DEPRECATED = "label_deprecated";
    private static final String LABEL_SUGGEST = "label_suggest";
    private static final String LABEL_SCORE = "label_score";
    private static final String LABEL_ACKCONTENT = "label_ackcontent";

    private static final String FLEXPANEL_ACKCONT = "flexpanel_ackcont";
    private static final String FLEXPANEL_ACKCONTNONE = "flexpanel_ackcontnone";
    private static final String FLEXPANEL_DETCONT = "flexpanel_detcont";

    /**
     * Total stars drawn per exam item; the score fills that many coloured stars and grey ones pad
     * the rest up to this count.
     */
    private static final Integer STAR_NUM = 5;

    @Override
    public void registerListener(EventObject e) {
        // Each icon must be registered here, or click() never receives its events.
        super.registerListener(e);

        Vector close = (Vector) this.getControl(VECTOR_CLOSE);
        close.addClickListener(this);

        Vector ackup = (Vector) this.getControl(VECTOR_ACKUP);
        ackup.addClickListener(this);
        Vector ackdown = (Vector) this.getControl(VECTOR_ACKDOWN);
        ackdown.addClickListener(this);

        Vector detup = (Vector) this.getControl(VECTOR_DETUP);
        detup.addClickListener(this);

        Vector detdown = (Vector) this.getControl(VECTOR_DETDOWN);
        detdown.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Keys that were not registered fall to default and do nothing.
        switch (control.getKey()) {
            case VECTOR_CLOSE:
                this.getView().close();
                break;
            case VECTOR_ACKUP:
                // Folding hides both the content panel and the up icon and shows only the down
                // icon, so exactly one of the pair is visible at a time.
                getView().setVisible(Boolean.FALSE, FLEXPANEL_ACKCONT, VECTOR_ACKUP);
                getView().setVisible(Boolean.TRUE, VECTOR_ACKDOWN);
                break;
            case VECTOR_ACKDOWN:
                // Unfolding is the mirror image of the collapse case above.
                getView().setVisible(Boolean.TRUE, FLEXPANEL_ACKCONT, VECTOR_ACKUP);
                getView().setVisible(Boolean.FALSE, VECTOR_ACKDOWN);
                break;
            case VECTOR_DETUP:
                // Same swap as the comment section, applied to the generated detail panel and its
                // icon pair.
                getView().setVisible(Boolean.FALSE, FLEXPANEL_DETCONT, VECTOR_DETUP);
                getView().setVisible(Boolean.TRUE, VECTOR_DETDOWN);
                break;
            case VECTOR_DETDOWN:
                getView().setVisible(Boolean.TRUE, FLEXPANEL_DETCONT, VECTOR_DETUP);
                getView().setVisible(Boolean.FALSE, VECTOR_DETDOWN);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) e.getSource();
        // The parameter must have been stored as a Long; any other boxed type makes this cast
        // throw ClassCastException.
        Long detailsId = (Long) formShowParameter.getCustomParam("detailsId");
        // 明细数据
        String select = "entryentity.examtype,entryentity.examitem,entryentity.entryscore";
        // Only entry fields are read here; beforeBindData runs its own query for the header
        // fields.
        DynamicObject detailsObject = RegExamServiceHelper.DETAILS_SERVICE_HELPER.queryOne(select, detailsId);
        DynamicObjectCollection scoreObjects = detailsObject.getDynamicObjectCollection("entryentity");
        // 组装测评内容
        List<Map<String, Object>> examTypeList = RegExamCommon.parseEntryEntityData(scoreObjects);
        FlexPanelAp evaluatePanelAp = createDetcontentPanelAp(examTypeList);
        // 测评内容放入Items
        Map<String, Object> paramsMap = new HashMap<>(16);
        // The id is the same key the click handler shows and hides, so the generated tree lives
        // inside that designed panel and only its "items" part is handed over.
        paramsMap.put("id", evaluatePanelAp.getKey());
        paramsMap.put("items", evaluatePanelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 明细ID
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) this.getView().getFormShowParameter();
        Long detailsId = (Long) formShowParameter.getCustomParam("detailsId");

        String select = "opinion,score,comment";
        // Queried apart from the entries because this runs in a different event with no state
        // shared with loadCustomControlMetas.
        DynamicObject detailsObject = RegExamServiceHelper.DETAILS_SERVICE_HELPER.queryOne(select, detailsId);

        String opinion = detailsObject.getString("opinion");
        BigDecimal score = detailsObject.getBigDecimal("score");
        String comment = detailsObject.getString("comment");

        // The showAck and showDet calls also set the initial expanded state by hiding both "down"
        // icons.
        showEva(opinion, score);
        showAck(comment);
        showDet();
    }

    /** 测评明细内容 */
    private FlexPanelAp createDetcontentPanelAp(List<Map<String, Object>> examTypeList) {

        FlexPanelAp detcontentAp = new FlexPanelAp();
        // Groups stack vertically without wrapping; each group is a column child below.
        detcontentAp.setWrap(false);
        detcontentAp.setKey(FLEXPANEL_DETCONT);

        for (int i = 0; i < examTypeList.size(); i++) {
            Map<String, Object> examTypeMap = examTypeList.get(i);

            // Keys grow by suffix, for example group 0 becomes "flexpanel_detcont0", its name
            // panel "flexpanel_detcont0name" and its second item "flexpanel_detcont0cont1",
            // keeping them unique per group and item index.
            FlexPanelAp detcontentItemAp = createDetcontentItemAp(FLEXPANEL_DETCONT + i, examTypeMap);

            detcontentAp.getItems().add(detcontentItemAp);
        }

        return detcontentAp;
    }

    /** 测评明细内容-item */
    private FlexPanelAp createDetcontentItemAp(String apKey, Map<String, Object> examTypeMap) {

        FlexPanelAp detcontentItemAp = new HRFlexPanelAp.Builder(apKey).setGrow(1).setShrink(0).setWrap(false).setDirection("column")
            .setJustifyContent("flex-start").setAlignItems("stretch").setMarginBottom("16px").build();

        // Unchecked cast: the parsed map must hold the item list under "examitemlist"; a missing
        // list would fail at size() in the item loop.
        List<Map<String, Object>> examItemList = (List<Map<String, Object>>) examTypeMap.get("examitemlist");

        FlexPanelAp detcontentItemNameAp = createDetcontentItemNameAp(apKey + "name", examTypeMap);
        // Header goes first so the type name sits above its items in the column layout.
        detcontentItemAp.getItems().add(detcontentItemNameAp);

        FlexPanelAp detcontentItemContAp = createDetcontentItemContAp(apKey + "cont", examItemList);
        detcontentItemAp.getItems().add(detcontentItemContAp);

        return detcontentItemAp;
    }

    /** 测评明细内容-item-名称 */
    private FlexPanelAp createDetcontentItemNameAp(String apKey, Map<String, Object> examTypeMap) {

        FlexPanelAp detcontentItemNameAp = new HRFlexPanelAp.Builder(apKey).setGrow(1).setShrink(0).setWrap(false).setDirection("row")
            .setJustifyContent("flex-start").setAlignItems("center").setFontSize(14).setHeight("20px").build();

        // String.valueOf turns a missing name into the text "null" instead of throwing.
        String examTypeName = String.valueOf(examTypeMap.get("examtypename"));
        LabelAp examTypeNameAp = new HRLabelAp.Builder(apKey + "lab").setGrow(0).setShrink(0).setName(examTypeName).setFontSize(14)
            .setForeColor("#666666").setMarginLeft("12px").build();
        detcontentItemNameAp.getItems().add(examTypeNameAp);

        return detcontentItemNameAp;
    }

    /** 测评明细内容-item-内容 */
    private FlexPanelAp createDetcontentItemContAp(String apKey, List<Map<String, Object>> examItemList) {

        // Rounded container indented 12px on both sides, holding one row per item.
        FlexPanelAp detcontentItemContAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0).setWrap(false).setDirection("column")
            .setJustifyContent("flex-start").setAlignItems("stretch").setRadius("4px").setMarginTop("8px").setMarginLeft("12px").setMarginRight("12px").build();

        for (int j = 0; j < examItemList.size(); j++) {
            Map<String, Object> examItemMap = examItemList.get(j);
            FlexPanelAp detcontentItemContdetAp = createDetcontentItemContdetAp(apKey + j, examItemMap);
            detcontentItemContAp.getItems().add(detcontentItemContdetAp);
        }

        return detcontentItemContAp;
    }

    /** 测评明细内容-item-内容-明细内容 */
    private FlexPanelAp createDetcontentItemContdetAp(String apkey, Map<String, Object> examItemMap) {

        FlexPanelAp detcontentItemContdetAp = new HRFlexPanelAp.Builder(apkey).setGrow(0).setShrink(0).setWrap(false).setDirection("row")
            .setBackColor("#FAFAFA").setPaddingTop("6px").setPaddingBottom("6px").build();

        String examItemId = String.valueOf(examItemMap.get("examitemid"));
        String examItemName = String.valueOf(examItemMap.get("examitemname"));
        // The score must be an Integer; a null score is drawn as zero, that is all stars grey, and
        // passed as 0 to getGradeText.
        Integer score = (Integer) examItemMap.get("examscore");
        if (score == null) {
            score = 0;
        }
        // 测评项

        FlexPanelAp itemPanelAp = createItemPanelAp(examItemId, examItemName);
        // Each row is laid out left to right as name, stars, grade.
        detcontentItemContdetAp.getItems().add(itemPanelAp);

        // 五星-满分
        FlexPanelAp starListPanelAp = createStarListPanelAp(score, examItemId);
        detcontentItemContdetAp.getItems().add(starListPanelAp);// 五星星标

        // 评分
        String grade = RegExamCommon.getGradeText(score);
        FlexPanelAp gradePanelAp = createGradePanelAp(grade, examItemId);
        detcontentItemContdetAp.getItems().add(gradePanelAp);// 评分

        return detcontentItemContdetAp;
    }

    /**
     * Keys here come from the item id alone, not from apKey, so they stay unique only while an
     * item id appears once across all types.
     */
    private FlexPanelAp createItemPanelAp(String itemId, String examItemName) {
        // 测评项
        FlexPanelAp detcontentItemContdetNameAp = new HRFlexPanelAp.Builder("flexitem" + itemId).setGrow(0).setShrink(0).setWrap(false)
            .setDirection("row").setWidth("48%").setFontSize(12).setMarginLeft("12px").build();

        // The label may shrink and wrap so long names stay inside the 48% width of their panel.
        LabelAp itemNameLabelAp =
            new HRLabelAp.Builder("itemlabel" + itemId).setName(examItemName).setForeColor("#404040").setFontSize(14).setGrow(0).setShrink(1).setAutoTextWrap(true).build();
        detcontentItemContdetNameAp.getItems().add(itemNameLabelAp);

        return detcontentItemContdetNameAp;
    }

    private FlexPanelAp createStarListPanelAp(int score, String itemId) {
        FlexPanelAp starListPanelAp =
            new HRFlexPanelAp.Builder("flexstarlist" + itemId).setGrow(0).setShrink(0).setWrap(false).setDirection("row").setJustifyContent(
                "flex-start").setAlignItems("center").setMarginRight("12px").build();
        // Example: score 3 with id "12" gives orange star120 to star122, then grey greystar123 and
        // greystar124; a score of 5 or more skips the grey loop entirely.
        for (int j = 0; j < score; j++) {
            VectorAp starVectorAp = customStarVectorAp("star" + itemId + j, "#FFA834");
            starListPanelAp.getItems().add(starVectorAp);
        }
        for (int k = score; k < STAR_NUM; k++) {
            VectorAp greyStarVectorAp = customStarVectorAp("greystar" + itemId + k, "#E5E5E5");
            starListPanelAp.getItems().add(greyStarVectorAp);
        }
        return starListPanelAp;
    }

    private VectorAp customStarVectorAp(String apKey, String foreColor) {
        // Built as a fixed-size 20px display-only icon with clicks and hover styling turned off,
        // so the stars cannot be rated.
        return new HRVectorAp.Builder(apKey).setFontSize(14).setForeColor(foreColor).setfontClass("kdfont kdfont-xingxing_shixin").setWidth(
            new LocaleString("20px")).setHeight(new LocaleString("20px")).setClickable(false).setNeedHoverClass(false).build();
    }

    private FlexPanelAp createGradePanelAp(String grade, String itemId) {
        FlexPanelAp gradePanelAp =
            new HRFlexPanelAp.Builder("flexgrade" + itemId).setGrow(0).setShrink(0).setWrap(false).setDirection("row").setJustifyContent(
                "flex-end").setAlignItems("center").setMarginRight("12px").build();
        // Right-aligned grey text holding whatever getGradeText returned for the score.
        LabelAp gradeLabelAp = new HRLabelAp.Builder("gradelabel" + itemId).setName(grade).setFontSize(12).setForeColor("#999999").setShrink(0).build();
        gradePanelAp.getItems().add(gradeLabelAp);
        return gradePanelAp;
    }

    /** 评价意见与总分 */
    private void showEva(String opinion, BigDecimal score) {
        // An opinion of "1" shows the pass label; any other non-empty value shows the deprecated
        // label, and an empty one hides both.
        if (!HRStringUtils.isEmpty(opinion)) {
            boolean isRegAgree = HRStringUtils.equals(opinion, "1");
            if (isRegAgree) {// 建议通过
                getView().setVisible(Boolean.TRUE, LABEL_SUGGEST);
                getView().setVisible(Boolean.FALSE, LABEL_DEPRECATED);
            } else {// 建议不通过
                getView().setVisible(Boolean.TRUE, LABEL_DEPRECATED);
                getView().setVisible(Boolean.FALSE, LABEL_SUGGEST);
            }
        } else {
            getView().setVisible(Boolean.FALSE, LABEL_SUGGEST, LABEL_DEPRECATED);
        }

        if (null != score) {
            // Zero is treated like a missing score and hides the label.
            if (score.compareTo(BigDecimal.ZERO) == 0) {
                getView().setVisible(Boolean.FALSE, LABEL_SCORE);
            } else {
                Label label = (Label) this.getControl(LABEL_SCORE);
                // Two decimals with banker's rounding, so 85.125 shows as "85.12" followed by the
                // localized score unit.
                label.setText(String.format("%1$s%2$s", score.setScale(2, RoundingMode.HALF_EVEN)
                    .toString(), ResManager.loadKDString("分", "RegexamMobPlugin_0", "hr-hdm-formplugin")));
            }
        } else {
            getView().setVisible(Boolean.FALSE, LABEL_SCORE);
        }

    }

    private void showAck(String comment) {
        // The comment section opens expanded: the down icon starts hidden while the up icon stays
        // visible.
        getView().setVisible(Boolean.FALSE, VECTOR_ACKDOWN);

        if (HRStringUtils.isNotEmpty(comment)) {
            // A non-empty comment hides the empty-state panel and fills the label; otherwise the
            // label is hidden and the empty-state panel keeps its designed visibility.
            getView().setVisible(Boolean.FALSE, FLEXPANEL_ACKCONTNONE);
            Label label = (Label) this.getControl(LABEL_ACKCONTENT);
            label.setText(comment);
        } else {
            getView().setVisible(Boolean.FALSE, LABEL_ACKCONTENT);
        }

    }

    private void showDet() {
        // The detail section likewise opens expanded with only its up icon visible.
        getView().setVisible(Boolean.FALSE, VECTOR_DETDOWN);
    }

}
