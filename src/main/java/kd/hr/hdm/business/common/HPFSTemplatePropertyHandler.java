/*
 * Reads the isnewchgaction flag from the person-change business configuration of one business key.
 */
package kd.hr.hdm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员变动模板属性
 */
public final class HPFSTemplatePropertyHandler {

    private HPFSTemplatePropertyHandler() {
    }

    /**
     * 业务是否启用新变动类型：取人员变动业务配置，无配置时为否
     *
     * @param businessKey 业务标识
     */
    public static boolean isNewChgAction(String businessKey) {
        DynamicObject config = new HRBaseServiceHelper("hpfs_bizconfig").queryOne("isnewchgaction",
                new QFilter("businesskey", "=", businessKey));
        // A missing configuration row gives false instead of an error, so an unknown business key
        // returns false.
        return config != null && config.getBoolean("isnewchgaction");
    }
}
