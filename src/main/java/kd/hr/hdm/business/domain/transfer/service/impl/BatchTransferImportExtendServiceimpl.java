/*
 * No-op implementation of the batch transfer entry import hook. extendTransferEntryImport leaves
 * the BeforeImportEntryEventArgs as received, so the import goes on unchanged.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferImportExtendService;

/**
 * 批量调动分录引入扩展的标准实现：标准产品不做额外处理，二次开发替换本实现
 */
public class BatchTransferImportExtendServiceimpl implements IBatchTransferImportExtendService {

    @Override
    public void extendTransferEntryImport(BeforeImportEntryEventArgs args) {
        // 标准实现无扩展
    }
}
