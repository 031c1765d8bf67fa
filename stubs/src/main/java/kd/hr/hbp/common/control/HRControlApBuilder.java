// Stand-in for the host platform's HR builders of designed controls: each setter becomes a property, margin,
// padding or border of the control's metadata.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;

public abstract class HRControlApBuilder<B extends HRControlApBuilder<B, T>, T extends ControlAp<?>> {

    private final T ap;
    private final Margin margin = new Margin();
    private final Padding padding = new Padding();
    private final Border border = new Border();

    protected HRControlApBuilder(String key, T ap) {
        this.ap = ap;
        ap.setKey(key);
        Style style = new Style();
        style.setMargin(margin);
        style.setPadding(padding);
        style.setBorder(border);
        ap.setStyle(style);
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    private B put(String property, Object value) {
        ap.put(property, value);
        return self();
    }

    public T build() {
        return ap;
    }

    public B setName(String name) {
        ap.setName(new LocaleString(name));
        return self();
    }

    public B setWidth(String width) {
        return put("width", width);
    }

    public B setWidth(LocaleString width) {
        return put("width", width);
    }

    public B setHeight(String height) {
        return put("height", height);
    }

    public B setHeight(LocaleString height) {
        return put("height", height);
    }

    public B setGrow(int grow) {
        return put("grow", grow);
    }

    public B setShrink(int shrink) {
        return put("shrink", shrink);
    }

    public B setHidden(boolean hidden) {
        return put("hidden", hidden);
    }

    public B setWrap(boolean wrap) {
        return put("wrap", wrap);
    }

    public B setDirection(String direction) {
        return put("direction", direction);
    }

    public B setJustifyContent(String justifyContent) {
        return put("justifycontent", justifyContent);
    }

    public B setAlignContent(String alignContent) {
        return put("aligncontent", alignContent);
    }

    public B setAlignItems(String alignItems) {
        return put("alignitems", alignItems);
    }

    public B setAutoTextWrap(boolean autoTextWrap) {
        return put("autotextwrap", autoTextWrap);
    }

    public B setTextAlign(String textAlign) {
        return put("textalign", textAlign);
    }

    public B setForeColor(String foreColor) {
        return put("forecolor", foreColor);
    }

    public B setBackColor(String backColor) {
        return put("backcolor", backColor);
    }

    public B setFontSize(int fontSize) {
        return put("fontsize", fontSize);
    }

    public B setRadius(String radius) {
        return put("radius", radius);
    }

    public B setClickable(boolean clickable) {
        return put("clickable", clickable);
    }

    public B setImageKey(String imageKey) {
        return put("imagekey", imageKey);
    }

    public B setfontClass(String fontClass) {
        return put("fontclass", fontClass);
    }

    public B setNeedHoverClass(boolean needHoverClass) {
        return put("needhoverclass", needHoverClass);
    }

    public B setMarginTop(String size) {
        margin.setTop(size);
        return self();
    }

    public B setMarginBottom(String size) {
        margin.setBottom(size);
        return self();
    }

    public B setMarginLeft(String size) {
        margin.setLeft(size);
        return self();
    }

    public B setMarginRight(String size) {
        margin.setRight(size);
        return self();
    }

    public B setPaddingTop(String size) {
        padding.setTop(size);
        return self();
    }

    public B setPaddingBottom(String size) {
        padding.setBottom(size);
        return self();
    }

    public B setPaddingLeft(String size) {
        padding.setLeft(size);
        return self();
    }

    public B setPaddingRight(String size) {
        padding.setRight(size);
        return self();
    }

    public B setBorderTop(String line) {
        border.setTop(line);
        return self();
    }

    public B setBorderBottom(String line) {
        border.setBottom(line);
        return self();
    }

    public B setBorderLeft(String line) {
        border.setLeft(line);
        return self();
    }

    public B setBorderRight(String line) {
        border.setRight(line);
        return self();
    }
}
