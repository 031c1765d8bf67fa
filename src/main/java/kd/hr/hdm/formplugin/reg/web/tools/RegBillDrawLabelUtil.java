/*
 * Builds the metadata for a label control whose caption is a bill status name and whose text,
 * background and border colors follow the status code, with a fixed 1px solid border and 2px/8px
 * padding.
 */
package kd.hr.hdm.formplugin.reg.web.tools;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * @Description 按单据状态生成带颜色的Label
 */
public class RegBillDrawLabelUtil {

    /**
     * Returns a new LabelAp keyed by labelName; the caption comes from RegBillStatusEnum for
     * labelValue, resolved before the color switch runs.
     */
    public static LabelAp setAuditStatusLabelWithColorful(String labelName, String labelValue) {
        LabelAp statusLabel = new LabelAp();
        statusLabel.setKey(labelName);
        statusLabel.setName(new LocaleString(RegBillStatusEnum.getName(labelValue)));

        String borderColor = "";
        Style style = new Style();
        Border border = new Border();
        // The border object is attached now and filled in after the switch; because it is the same
        // instance, the later side settings still apply.
        style.setBorder(border);

        // Codes share colors in groups: A and F, then B, D and PPC, then C, E and G each on their
        // own. A null labelValue makes this switch throw NullPointerException.
        switch (labelValue) {
            case "A":
            case "F":
                statusLabel.setForeColor("#666666");
                statusLabel.setBackColor("#F5F5F5");
                borderColor = " #CCCCCC";
                break;
            case "B":
            case "D":
            case "PPC":
                statusLabel.setForeColor("#276FF5");
                statusLabel.setBackColor("#F2F9FF");
                borderColor = "#85B8FF";
                break;
            case "C":
                statusLabel.setForeColor("#1BA854");
                statusLabel.setBackColor("#F2FFF5");
                borderColor = "#6DD18E";
                break;
            case "E":
                statusLabel.setForeColor("#FB2323");
                statusLabel.setBackColor("#FFF2F4");
                borderColor = "#FF8088";
                break;
            case "G":
                statusLabel.setForeColor("#FF991C");
                statusLabel.setBackColor("#FFFBF2");
                borderColor = "#FFCB78";
                break;
            default:
                // Any code outside the listed ones stops label building with an exception rather
                // than producing an uncolored label.
                throw new IllegalStateException("Unexpected value: " + labelValue);

        }

        // For "C" this gives "1px_solid_#6DD18E", used for all four sides.
        String borderType = "1px_solid_" + borderColor;

        border.setTop(borderType);
        border.setBottom(borderType);
        border.setLeft(borderType);
        border.setRight(borderType);

        style.setBorder(border);

        Padding padding = new Padding();
        padding.setTop("2px");
        padding.setBottom("2px");
        padding.setLeft("8px");
        padding.setRight("8px");
        style.setPadding(padding);

        statusLabel.setStyle(style);

        return statusLabel;
    }

}
