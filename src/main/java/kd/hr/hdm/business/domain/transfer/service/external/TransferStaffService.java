package kd.hr.hdm.business.domain.transfer.service.external;

/**
 * 调配人员信息服务
 */
public final class TransferStaffService {

    private static final TransferStaffService INSTANCE = new TransferStaffService();

    private TransferStaffService() {
    }

    public static TransferStaffService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存校验读取的调配单字段
     */
    public String getSelectProperties() {
        return "id,billno,billstatus,person,transferstatus,aposition,ajobgrade,ajoblevel,plandate,aorg,acompany";
    }
}
