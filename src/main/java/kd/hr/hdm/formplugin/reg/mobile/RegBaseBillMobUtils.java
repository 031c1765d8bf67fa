/*
 * Opens mobile pages as floating forms for the regularization plugins through one shared instance.
 * getInstance returns the instance held by a nested holder class. showPage builds a show parameter
 * for the given form id, puts the map under the "message" custom param, sets a localized caption
 * and shows the form through the calling plugin's view.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class RegBaseBillMobUtils {


    private static final String LABOR_REL_STATUS_REG = "10102020";
    /**
     * 自助类控件key
     */
    private static final String IMG_HEADER = "imageap";// 头像图片

    private static final String TXT_NAME = "txtname";// 姓名

    private static final String TXT_HEAD_NAME = "txtheadname";// 姓名（不要了）

    private static final String TXT_NUMBER = "txtnumber";// 编号

    private static final String TXT_DPT = "txtdpt";// 部门

    private static final String TXT_POSITION = "txtposition";// 职位

    private static final String LBL_STATUS = "lblstatus";// 状态

    private static final String IMG_MAN = "imgman";// 性别图标，男性

    private static final String IMG_WOMAN = "imgwoman";// 性别图标，女性

    private static final String LBL_GENDER = "lblgender";// 性别，不要了

    private static final String PAGE_HERS_REGWELCOME = "hers_regwelcome";// 页面标识


    private RegBaseBillMobUtils() {
    }

    public static RegBaseBillMobUtils getInstance() {
        return RegBaseBillMobUtils.GetRegBaseBillMobUtils.REG_BASEBILL_MOBUTILS;
    }

    /**
     * Holder class: its static field is initialised when getInstance first touches it, which gives
     * lazy creation without locks.
     */
    private static class GetRegBaseBillMobUtils {
        private static RegBaseBillMobUtils REG_BASEBILL_MOBUTILS = new RegBaseBillMobUtils();
    }

    /**
     * 弹窗跳转
     * @param pageKey
     * @param plugin
     */
    public void showPage(String pageKey, AbstractFormPlugin plugin, Map<String, Object> paramMap) {
        // The caption is the same localized text whatever pageKey is opened, and paramMap is
        // handed to setCustomParam as given, null included.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(pageKey);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);// 打开方式：浮动
        showParameter.setCustomParam("message", paramMap);
        showParameter.setCaption(ResManager.loadKDString("转正申请", "RegBaseBillMobUtils_0", "hr-hdm-formplugin", new Object[0]));
        plugin.getView().showForm(showParameter);
    }

}
