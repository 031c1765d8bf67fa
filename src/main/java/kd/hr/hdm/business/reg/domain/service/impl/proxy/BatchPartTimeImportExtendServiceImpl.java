/*
 * Standard hook for extending part-time batch entry import; it does nothing and leaves the import
 * arguments unchanged.
 */
package kd.hr.hdm.business.reg.domain.service.impl.proxy;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.sdk.hr.hdm.business.parttime.IBatchPartTimeImportExtendService;

/**
 * 批量兼职分录引入扩展的标准实现：标准产品不做额外处理，二次开发替换本实现
 */
public class BatchPartTimeImportExtendServiceImpl implements IBatchPartTimeImportExtendService {

    @Override
    public void extendPartTimeEntryImport(BeforeImportEntryEventArgs args) {
        // 标准实现无扩展
    }
}
