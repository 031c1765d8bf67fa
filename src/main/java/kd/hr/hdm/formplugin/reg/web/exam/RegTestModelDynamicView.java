/*
 * Builds layout metadata objects (flex panels, labels and vector icons) for a page that shows
 * evaluation types, their evaluation items, star ratings and a score summary bar. Each public
 * method creates a new ap object, applies the caller's key plus fixed flex, colour and style
 * settings, and returns it, so the caller decides how the pieces nest. The class holds no mutable
 * state; its only fields are two string constants used to build star keys. customEvaluateStarAp
 * and customMoveTestItemAp fill in their own children, and the latter builds its icons through
 * moveOperateVectorAp.
 */
package kd.hr.hdm.formplugin.reg.web.exam;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;

/**
 * 测评模版页面动态获取
 * */
public class RegTestModelDynamicView {

    /**
     * Prefix of every star icon key. Together with the item id, FLAG_S and the star index, id 7
     * and index 2 give "vecevaluate7s2".
     */
    private static final String VECTOR_EVALUATE = "vecevaluate";
    /**
     * Separator placed between the item id and the star index inside each star key.
     */
    private static final String FLAG_S = "s";

    /***************************↓测评类型部分开始↓**************************/

    /**
     * 测评类型主体ap
     * */
    public FlexPanelAp customItemContainerAp(String apKey) {

        // Outer holder for one evaluation type. Shrink 0 keeps the container from being compressed
        // by siblings, and wrap false keeps its children on a single line.
        FlexPanelAp itemContainerPanelAp = new FlexPanelAp();
        itemContainerPanelAp.setKey(apKey);
        itemContainerPanelAp.setShrink(0);
        itemContainerPanelAp.setAlignItems("center");
        itemContainerPanelAp.setWrap(false);

        return itemContainerPanelAp;
    }

    /**
     * 单个测评类型ap
     * */
    public FlexPanelAp customTestItemAp(String apKey,String borderColor) {

        // One evaluation type card. It grows to fill free space, lays children out in a column
        // stretched to full width, rounds corners by 5px and leaves 20px below itself.
        FlexPanelAp listItemPanelAp = new FlexPanelAp();
        listItemPanelAp.setKey(apKey);
        listItemPanelAp.setGrow(1);
        listItemPanelAp.setShrink(0);
        listItemPanelAp.setAlignItems("stretch");
        listItemPanelAp.setDirection("column");
        listItemPanelAp.setWrap(false);
        listItemPanelAp.setRadius("5px");

        Style style = new Style();

        Margin margin = new Margin();
        margin.setBottom("20px");
        style.setMargin(margin);

        Border border = new Border();
        // Border values use the pattern width_style_color, so borderColor "#DEDEDE" gives
        // "1px_solid_#DEDEDE". The same string is applied to all four sides. A null colour becomes
        // "1px_solid_null" through string concatenation.
        String borderType = "1px_solid_" + borderColor;
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);
        style.setBorder(border);


        listItemPanelAp.setStyle(style);

        return listItemPanelAp;
    }

    /**
     * 测评类型ap
     * @param apKey ap的key
     * @param backColor 背景色
     * */
    public FlexPanelAp customExamTypePanelAp(String apKey,String backColor){

        // Header row of a type card: 48px high, clickable, filled with the caller's background
        // colour, with 15px left padding and 15px bottom margin.
        FlexPanelAp examTypePanelAp = new FlexPanelAp();
        examTypePanelAp.setKey(apKey);
        examTypePanelAp.setAlignItems("center");
        examTypePanelAp.setDirection("row");
        examTypePanelAp.setWrap(false);
        examTypePanelAp.setHeight(new LocaleString("48px"));
        examTypePanelAp.setBackColor(backColor);
        examTypePanelAp.setClickable(true);

        Style style = new Style();

        Padding padding = new Padding();
        padding.setLeft("15px");

        Margin margin = new Margin();
        margin.setBottom("15px");

        style.setMargin(margin);
        style.setPadding(padding);
        examTypePanelAp.setStyle(style);

        return examTypePanelAp;
    }

    /**
     * 测评类型名称ap
     * @param apKey ap的key
     * @param typeName 类型的名称
     * */
    public LabelAp customExamTypeLabelAp(String apKey,String typeName){
        // Grow and shrink 0 keep the type name at its natural width. Font size and colour are
        // fixed rather than taken from the caller.
        LabelAp examTypeLabelAp = new LabelAp();
        examTypeLabelAp.setKey(apKey);
        examTypeLabelAp.setName(new LocaleString(typeName));
        examTypeLabelAp.setGrow(0);
        examTypeLabelAp.setShrink(0);
        examTypeLabelAp.setFontSize(16);
        examTypeLabelAp.setForeColor("#212121");

        return examTypeLabelAp;
    }

    /**
     * 测评类型下方的 上移 下移 删除项
     * @param apKey ap的key
     * */
    public FlexPanelAp customOperateItemAp(String apKey){
        // justify-content flex-end pushes the move and delete items to the right edge. Padding is
        // 15px above and 16px below.
        FlexPanelAp addAndDelItemAp = new FlexPanelAp();
        addAndDelItemAp.setKey(apKey);
        addAndDelItemAp.setJustifyContent("flex-end");
        addAndDelItemAp.setAlignItems("center");

        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("15px");
        padding.setBottom("16px");

        style.setPadding(padding);
        addAndDelItemAp.setStyle(style);

        return addAndDelItemAp;
    }

    /**
     * “添加测评项”ap
     * */
    public FlexPanelAp customAddItemPanelAp(String apKey){

        // Row that centres its contents horizontally and neither grows nor shrinks.
        FlexPanelAp addItemPanelAp = new FlexPanelAp();
        addItemPanelAp.setKey(apKey);
        addItemPanelAp.setGrow(0);
        addItemPanelAp.setShrink(0);
        addItemPanelAp.setJustifyContent("center");
        addItemPanelAp.setDirection("row");
        addItemPanelAp.setWrap(false);

        return addItemPanelAp;

    }

    /**
     * “添加测评项”的加号
     * */
    public VectorAp customAddVectorAp(String apKey,String foreColor){
        // Clickable plus icon with hover styling turned off. The 4px right margin separates it
        // from the text label built by customOperateLabelAp.
        VectorAp addVectorAp = new VectorAp();
        addVectorAp.setKey(apKey);
        addVectorAp.setfontClass("kdfont kdfont-tianjiaqiapian");
        addVectorAp.setClickable(true);
        addVectorAp.setFontSize(14);
        addVectorAp.setForeColor(foreColor);
        addVectorAp.setAlignSelf("center");
        addVectorAp.setNeedHoverClass(false);


        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("4px");
        style.setMargin(margin);
        addVectorAp.setStyle(style);

        return addVectorAp;
    }

    /**
     * “添加测评项”文本
     * */
    public LabelAp customOperateLabelAp(String apKey,String marginRight,String name,String foreColor){
        // Clickable text whose right margin comes from the caller as a CSS length string such as
        // "10px". Shrink 1 lets it give way when the row runs out of space, while grow 0 stops it
        // from expanding.
        LabelAp operateLabelAp = new LabelAp();
        operateLabelAp.setKey(apKey);
        operateLabelAp.setName(new LocaleString(name));
        operateLabelAp.setGrow(0);
        operateLabelAp.setShrink(1);
        operateLabelAp.setForeColor(foreColor);
        operateLabelAp.setClickable(true);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight(marginRight);
        style.setMargin(margin);
        operateLabelAp.setStyle(style);

        return operateLabelAp;
    }

    /*************************↑测评类型部分结束↑************************************/

    /*************************↓测评项列表部分开始↓**********************************/

    /**
     * 测评项列表 panel
     * */
    public FlexPanelAp customExamItemListPanelAp(String apKey){

        // Column that holds the items of one type. It grows and shrinks with its parent and
        // stretches each item to full width.
        FlexPanelAp examItemListPanelAp = new FlexPanelAp();
        examItemListPanelAp.setKey(apKey);
        examItemListPanelAp.setGrow(1);
        examItemListPanelAp.setShrink(1);
        examItemListPanelAp.setAlignItems("stretch");
        examItemListPanelAp.setDirection("column");
        examItemListPanelAp.setWrap(false);

        return examItemListPanelAp;
    }

    /**
     * 测评项 panel
     * */
    public FlexPanelAp customExamItemPanelAp(String apKey){

        // Row for a single item, with 30px left and right padding and 15px bottom margin. Its
        // children are laid out side by side without wrapping.
        FlexPanelAp examItemPanelAp = new FlexPanelAp();
        examItemPanelAp.setKey(apKey);
        examItemPanelAp.setGrow(1);
        examItemPanelAp.setShrink(1);
        examItemPanelAp.setAlignItems("center");
        examItemPanelAp.setDirection("row");
        examItemPanelAp.setWrap(false);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("15px");
        style.setMargin(margin);

        Padding padding = new Padding();
        padding.setLeft("30px");
        padding.setRight("30px");
        style.setPadding(padding);

        examItemPanelAp.setStyle(style);

        return examItemPanelAp;
    }

    /**
     * 测评项 序号
     * */
    public LabelAp customItemNumberAp(String apKey,String name,String foreColor){
        // Non-clickable sequence number at a fixed 14px size. Grow and shrink 0 keep its width
        // stable, so item names line up after it.
        LabelAp numberLabelAp = new LabelAp();
        numberLabelAp.setKey(apKey);
        numberLabelAp.setName(new LocaleString(name));
        numberLabelAp.setGrow(0);
        numberLabelAp.setShrink(0);
        numberLabelAp.setForeColor(foreColor);
        numberLabelAp.setFontSize(14);
        numberLabelAp.setClickable(false);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("15px");
        style.setMargin(margin);
        numberLabelAp.setStyle(style);

        return numberLabelAp;
    }
    /**
     * 测评项 整体ap
     * */
    public FlexPanelAp customListItemAp(String apKey,String borderColor){
        // Clickable item card, 40px high, with a shadow, 2px rounded corners and a border in the
        // caller's colour built the same way as in customTestItemAp.
        FlexPanelAp listItemAp = new FlexPanelAp();
        listItemAp.setKey(apKey);
        listItemAp.setGrow(1);
        listItemAp.setShrink(1);
        listItemAp.setRadius("2px");
        listItemAp.setAlignItems("center");
        listItemAp.setWrap(false);
        listItemAp.setShadow(true);
        listItemAp.setClickable(true);
        listItemAp.setHeight(new LocaleString("40px"));

        Style style = new Style();
        Border border = new Border();
        String borderType = "1px_solid_" + borderColor;
        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);

        style.setBorder(border);
        listItemAp.setStyle(style);
        // The custom style argument is one fixed encoded constant. It is the same for every card
        // and does not depend on borderColor.
        listItemAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbiQge1xuwqDCoGN1cnNvcjpkZWZhdWx0O1xuwqB9XG4kOmhvdmVyIHtcbsKgwqBib3gtc2hhZG93OiAwcHggMHB4ICNmZmZmZmY7XG7CoH0ifQ==");

        return listItemAp;
    }

    /**
     * 测评项 名称
     * */
    public LabelAp customExamItemLabelAp(String apKey,String name){
        // With grow 1 and a width of "0px", the name label is set up to size itself from the free
        // space left in the row rather than from the length of its text. The 15px margins on both
        // sides keep it clear of its neighbours.
        LabelAp examItemLabelAp = new LabelAp();
        examItemLabelAp.setKey(apKey);
        examItemLabelAp.setName(new LocaleString(name));
        examItemLabelAp.setFontSize(14);
        examItemLabelAp.setForeColor("#212121");
        examItemLabelAp.setGrow(1);
        examItemLabelAp.setWidth(new LocaleString("0px"));

        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("15px");
        margin.setRight("15px");
        style.setMargin(margin);
        examItemLabelAp.setStyle(style);

        return examItemLabelAp;
    }

    /**
     * vector - 评价 星星
     * @param examTemId 所属项 id
     * @param clickable 是否可点击
     * @param clickIndex 被点击 或者 保存的索引
     * */
    public FlexPanelAp customEvaluateStarAp(Long examTemId, boolean clickable,boolean needHoverClass, int clickIndex){
        // The panel key is "flexevaluatestar" plus the item id. A null examTemId turns into the
        // text "null" inside every key built here.
        FlexPanelAp evaluatePanelAp = new FlexPanelAp();
        evaluatePanelAp.setKey("flexevaluatestar" + examTemId );
        evaluatePanelAp.setGrow(0);
        evaluatePanelAp.setShrink(0);
        evaluatePanelAp.setJustifyContent("flex-end");
        evaluatePanelAp.setAlignItems("center");
        evaluatePanelAp.setDirection("row");
        evaluatePanelAp.setWrap(false);

        // Always creates exactly five stars, indexed 0 to 4.
        for (int i = 0; i < 5; i++) {
            VectorAp starVectorAp = new VectorAp();
            starVectorAp.setKey(VECTOR_EVALUATE + examTemId  + FLAG_S + i);
            starVectorAp.setWidth(new LocaleString("16px"));
            starVectorAp.setHeight(new LocaleString("16px"));
            starVectorAp.setFontSize(16);

            // Stars below clickIndex are lit orange and the rest are grey. clickIndex 3 lights
            // stars 0, 1 and 2 and leaves 3 and 4 grey. Zero or a negative value leaves all grey,
            // and 5 or more lights all five.
            if(i < clickIndex){
                starVectorAp.setForeColor("#F5A623");
            }
            else{
                starVectorAp.setForeColor("#DEDEDE");
            }
            // The clickable and hover flags apply to every star alike, and the hover value is
            // always the same orange used for lit stars.
            starVectorAp.setClickable(clickable);
            starVectorAp.setNeedHoverClass(needHoverClass);
            starVectorAp.setHoverClass("#F5A623");
            starVectorAp.setfontClass("kdfont kdfont-xingxing_shixin");

            Style style = new Style();
            Margin margin = new Margin();
            // The last star gets a 16px right margin to close off the row, while stars 0 to 3 are
            // spaced 6px apart.
            if(i == 4){
                margin.setRight("16px");
            }
            else{
                margin.setRight("6px");
            }
            style.setMargin(margin);
            starVectorAp.setStyle(style);
            // Stars are added in index order, so left-to-right position matches the index in each
            // key.
            evaluatePanelAp.getItems().add(starVectorAp);
        }
        return evaluatePanelAp;
    }

    /**
     * 测评项ap
     * isSelected： 是否被选中
     * */
    public FlexPanelAp customMoveTestItemAp(String apKey,Long typeId,boolean isSelected){

        // Fixed 60px wide column with 20px left and 10px right padding. It is returned even when
        // empty, so the layout keeps its width whether or not the icons show.
        FlexPanelAp moveTestItemAp = new FlexPanelAp();
        moveTestItemAp.setKey(apKey);
        moveTestItemAp.setGrow(0);
        moveTestItemAp.setShrink(0);
        moveTestItemAp.setAlignItems("center");
        moveTestItemAp.setDirection("column");
        moveTestItemAp.setWidth(new LocaleString("60px"));
        moveTestItemAp.setWrap(false);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("20px");
        padding.setRight("10px");
        style.setPadding(padding);
        moveTestItemAp.setStyle(style);

        //当vector为选中状态时，置顶、上移、下移、置底、删除图标显示 否则这5个图标隐藏
        if(isSelected){
            // Each icon key is a prefix plus typeId, so typeId 5 gives "vecsettop5", "vecmoveup5",
            // "vecmovebottom5", "vecsetbottom5" and "vecdeltype5". Each icon shows a different
            // font icon class.
            VectorAp setTopVectorAp = moveOperateVectorAp("vecsettop" + typeId,"kdfont kdfont-zhiding");

            VectorAp moveUpvectorAp = moveOperateVectorAp("vecmoveup" + typeId,"kdfont kdfont-shangyi");

            VectorAp moveBottomVectorAp = moveOperateVectorAp("vecmovebottom" + typeId,"kdfont kdfont-xiayi");

            VectorAp setBottomVectorAp = moveOperateVectorAp("vecsetbottom" + typeId,"kdfont kdfont-zhidi");

            VectorAp delTypeVectorAp = moveOperateVectorAp("vecdeltype" + typeId,"kdfont kdfont-shanchu");

            // The order of these adds sets the top-to-bottom order of the icons in the column.
            moveTestItemAp.getItems().add(setTopVectorAp);
            moveTestItemAp.getItems().add(moveUpvectorAp);
            moveTestItemAp.getItems().add(moveBottomVectorAp);
            moveTestItemAp.getItems().add(setBottomVectorAp);
            moveTestItemAp.getItems().add(delTypeVectorAp);
        }

        return moveTestItemAp;
    }

    /**置顶、上移、下移、置底、删除图标
     * @param apKey ap的key
     * @param fontClass 文本的class图标
     */
    public VectorAp moveOperateVectorAp(String apKey,String fontClass){
        // Square 22px clickable icon in grey at font size 18. The 3px bottom margin spaces the
        // icons stacked by customMoveTestItemAp.
        VectorAp operateVectorAp = new VectorAp();
        operateVectorAp.setKey(apKey);
        operateVectorAp.setWidth(new LocaleString("22px"));
        operateVectorAp.setHeight(new LocaleString("22px"));
        operateVectorAp.setFontSize(18);
        operateVectorAp.setForeColor("#666666");
        operateVectorAp.setClickable(true);
        operateVectorAp.setfontClass(fontClass);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("3px");
        style.setMargin(margin);

        operateVectorAp.setStyle(style);

        return operateVectorAp;
    }

    /*************************↑测评项列表部分结束↑**********************************/

    /**************************↓页面总分部分开始↓***********************************/

    /**
     * 页面总分部分 - 主体flexpanel
     * */
    public FlexPanelAp customTitleContainerAp(String apkey){
        // Summary bar with a light grey background, 12px vertical padding and 15px bottom margin.
        // Its children are centred vertically and do not wrap.
        FlexPanelAp containerPanelAp = new FlexPanelAp();
        containerPanelAp.setKey(apkey);
        containerPanelAp.setAlignItems("center");
        containerPanelAp.setWrap(false);

        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("12px");
        padding.setBottom("12px");
        Margin margin = new Margin();
        margin.setBottom("15px");
        style.setPadding(padding);
        style.setMargin(margin);
        containerPanelAp.setStyle(style);

        containerPanelAp.setBackColor("#f5f5f5");

        return containerPanelAp;
    }

    /**
     * 横向的虚线
     * */
    public LabelAp customHorizontalLineAp(String apKey){
        // The visible line is the dashed top border, not the text. The label is 1px high and grows
        // to fill the width left in its row.
        LabelAp lineAp = new LabelAp();
        lineAp.setKey(apKey);
        lineAp.setGrow(1);
        lineAp.setShrink(1);
        lineAp.setForeColor("#EEEEEE");
        lineAp.setHeight(new LocaleString("1px"));

        Style style = new Style();
        Border border = new Border();
        // Uses the same width_style_color border pattern as the card borders, here dashed.
        border.setTop("1px_dashed_#EEEEEE");
        style.setBorder(border);
        lineAp.setStyle(style);

        return lineAp;
    }

    /**
     * 测评项 panel
     * */
    public FlexPanelAp customItemPanelAp(String apKey){

        // Same flex setup as customExamItemPanelAp, but it uses 15px margins on the left, right
        // and bottom instead of inner padding.
        FlexPanelAp itemPanelAp = new FlexPanelAp();
        itemPanelAp.setKey(apKey);
        itemPanelAp.setGrow(1);
        itemPanelAp.setShrink(1);
        itemPanelAp.setAlignItems("center");
        itemPanelAp.setDirection("row");
        itemPanelAp.setWrap(false);

        Style style = new Style();

        Margin margin = new Margin();
        margin.setBottom("15px");
        margin.setLeft("15px");
        margin.setRight("15px");
        style.setMargin(margin);

        itemPanelAp.setStyle(style);

        return itemPanelAp;
    }

    /**
     * 标题部分标题文本
     * */
    public LabelAp customTitleTextAp(String apKey,String name){
        // Title text at size 16 with font weight "500", indented 15px from the left edge.
        LabelAp titleAp = new LabelAp();
        titleAp.setKey(apKey);
        titleAp.setName(new LocaleString(name));
        titleAp.setGrow(0);
        titleAp.setShrink(0);
        titleAp.setForeColor("#212121");
        titleAp.setFontSize(16);
        titleAp.setFontWeight("500");

        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("15px");
        style.setMargin(margin);
        titleAp.setStyle(style);

        return titleAp;
    }

    /**
     * 等级与 单项最高分 之间的 /
     * */
    public LabelAp customGradeTextAp(String apKey,String text){

        // Grey text between the grade and the highest single score. Shrink 1 lets it narrow when
        // space is short, and the 20px right margin separates it from what follows.
        LabelAp gradeTextAp = new LabelAp();
        gradeTextAp.setKey(apKey);
        gradeTextAp.setName(new LocaleString(text));
        gradeTextAp.setGrow(0);
        gradeTextAp.setShrink(1);
        gradeTextAp.setForeColor("#999999");
        gradeTextAp.setFontSize(14);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        gradeTextAp.setStyle(style);

        return gradeTextAp;
    }


    /**************************↑页面总分部分结束↑***********************************/
}
