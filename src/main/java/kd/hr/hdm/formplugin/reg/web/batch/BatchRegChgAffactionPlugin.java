/*
 * Reuses the shared change-action operation plugin, only setting its inherited business key to
 * "hdm_reg_hpfs_new".
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * @description 批量员工转正变动操作插件
 */
public class BatchRegChgAffactionPlugin extends CommonChgActionPlugin {
    public BatchRegChgAffactionPlugin() {
        devConfigBusinessKey = "hdm_reg_hpfs_new";
    }
}
