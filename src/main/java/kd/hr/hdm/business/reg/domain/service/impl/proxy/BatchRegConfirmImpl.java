/*
 * Standard hook for extra work on an initialised batch regularization entry row; it does nothing
 * and leaves the row data and model unchanged.
 */
package kd.hr.hdm.business.reg.domain.service.impl.proxy;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy;

/**
 * 批量转正分录初始化扩展的标准实现：标准产品不做额外处理，二次开发替换本实现
 */
public class BatchRegConfirmImpl implements IBatchRegConfirmProxy {

    @Override
    public void postInitEntryData(JSONObject rowData, IDataModel model) {
        // 标准实现无扩展
    }
}
