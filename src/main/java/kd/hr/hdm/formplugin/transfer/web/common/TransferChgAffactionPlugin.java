/*
 * Scope-of-impact page that reuses the shared change-action plugin under the transfer
 * configuration key.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;

/**
 * 人事异动-调岗-影响范围页面插件
 *
 */
public class TransferChgAffactionPlugin extends CommonChgActionPlugin {

    public TransferChgAffactionPlugin() {
        this.devConfigBusinessKey = "hdm_transfer_hpfs_new";
    }
}
