/*
 * No-op implementation of the batch transfer entry dialog hooks. Closing the entry dialog,
 * clicking a hyperlink and binding entry data all leave the data model and the passed maps as they
 * were.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService;

/**
 * 批量调动分录弹窗扩展的标准实现：标准产品不做额外处理，二次开发替换本实现
 */
public class BatchTransferExtendServiceImpl implements IBatchTransferExtendService {

    @Override
    public void extendTransferEntryCloseCallBack(Map<String, Object> returnData, IDataModel model) {
        // 标准实现无扩展
    }

    @Override
    public void extendHyperLinkClick(Map<String, Object> param, HyperLinkClickEvent event, IDataModel model) {
        // 标准实现无扩展
    }

    @Override
    public void extendTransferEntryBeforeBindData(Map<String, Object> param, IDataModel model) {
        // 标准实现无扩展
    }
}
