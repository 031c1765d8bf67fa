/*
 * Batch part-time bill service that queries through ParttimeBatchRepository and guards deletion
 * for form plugins.
 */
package kd.hr.hdm.business.domain.parttime.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;

/**
 * 批量兼职单服务
 */
public interface IParttimeBatchService {

    static IParttimeBatchService getInstance() {
        return new IParttimeBatchService() {
        };
    }

    default DynamicObject[] query(String fields, QFilter[] filters) {
        return ParttimeBatchRepository.getInstance().query(fields, filters);
    }

    /**
     * 只有暂存的单据可删除
     */
    default void beforeValidateDelete(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Any status other than "A", including null, shows the error on the plugin's view and
        // cancels the operation through args. Status "A" passes silently.
        if (!"A".equals(billStatus)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("只有单据状态为暂存的单据才允许删除。",
                "IParttimeBatchService_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }
}
