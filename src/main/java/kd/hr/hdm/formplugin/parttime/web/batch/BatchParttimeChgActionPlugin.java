/*
 * Reuses the common change-action plugin, pointing it at the hdm_parttime_hpfs_new development
 * configuration code.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * @Description 批量兼职变动动作插件
 */
public class BatchParttimeChgActionPlugin extends CommonChgActionPlugin {

    public BatchParttimeChgActionPlugin() {
        super();
        // 本单据配置的二开配置编码
        devConfigBusinessKey = "hdm_parttime_hpfs_new";
    }

}
