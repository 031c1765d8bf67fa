/*
 * Exposes the app parameter enablesihc as a Boolean read through HdmAppConfigUtil.
 */
package kd.hr.hdm.business.common;

import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * 任免参数
 */
public final class SihcConfigUtil {

    private SihcConfigUtil() {
    }

    /**
     * 是否开启任（免）职文号自动关联任免关系
     */
    public static Boolean enableSihc() {
        return HdmAppConfigUtil.getBoolean("enablesihc");
    }
}
