/*
 * Batch transfer entry import plugin. It gives the shared import base the transfer import
 * controller and adds an extension hook that runs before entries are imported.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.extplugin.PluginProxy;
import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.business.domain.transfer.batchimport.TransferEntryImportController;
import kd.hr.hdm.business.domain.transfer.service.impl.BatchTransferImportExtendServiceimpl;
import kd.hr.hdm.formplugin.common.batch.CommonEntryImportEdit;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferImportExtendService;

public class EntryImportEdit extends CommonEntryImportEdit {
    @Override
    protected EntryImportController getEntryImportController() {
        return TransferEntryImportController.getInstance();
    }

    @Override
    protected void extendMethod(BeforeImportEntryEventArgs e) {
        // A plugin proxy for IBatchTransferImportExtendService is built with
        // BatchTransferImportExtendServiceimpl as the default implementation. callReplaceIfPresent
        // passes the same import event to extendTransferEntryImport, and the empty string returned
        // only satisfies the callback's return type.
        PluginProxy<IBatchTransferImportExtendService> pluginProxy =
                PluginProxy.create(new BatchTransferImportExtendServiceimpl(),
                        IBatchTransferImportExtendService.class,
                        "kd.sdk.hr.hdm.business.transfer.IBatchTransferImportExtendService",
                        null);

        // 调用扩展服务，对本次业务逻辑进行扩展
        pluginProxy.callReplaceIfPresent(service -> {
            service.extendTransferEntryImport(e);
            return "";
        });
    }
}
