package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;
import kd.hr.hdm.common.transfer.util.TriConsumer;

/**
 * 调配单服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, long pkId);

    void update(List<DynamicObject> bills);

    /**
     * 调入职位信息可编辑性：有评定职位时职级、职等方可编辑
     */
    void setAJobInfoEnable(IFormView view);

    /**
     * 限制调配日期范围：计划、实际调动日期不早于人员当前任职开始日期（页面、模型、分录行）
     */
    TriConsumer<IFormView, IDataModel, Integer> setTransferBillDateRange();
}
