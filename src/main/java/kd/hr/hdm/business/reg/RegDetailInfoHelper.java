package kd.hr.hdm.business.reg;

import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正详情的显示
 */
public final class RegDetailInfoHelper {

    private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();

    private RegDetailInfoHelper() {
    }

    public static RegDetailInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 试用期结果的图片：已转正、转正终止各有一张，其余状态没有（空串）
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_agree.png";
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_terminate.png";
        }
        return "";
    }
}
