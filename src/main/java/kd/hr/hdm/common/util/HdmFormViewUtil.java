/*
 * Resolves the menu flag of a transfer page, preferring the one passed in the show parameters.
 */
package kd.hr.hdm.common.util;

import kd.bos.form.IFormView;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 页面工具
 */
public final class HdmFormViewUtil {

    private HdmFormViewUtil() {
    }

    /**
     * 菜单标识：页面参数 menuflag，未传时按页面取
     */
    public static String getMenuFlag(IFormView view) {
        String menuflag = (String) view.getFormShowParameter().getCustomParam("menuflag");
        // A null or empty menuflag falls back to deriving the flag from the form id, so pages
        // opened without it still get in, out or apply.
        return ObjectUtils.isEmpty(menuflag) ? TransferCommonUtil.getMenuflagStr(view) : menuflag;
    }
}
