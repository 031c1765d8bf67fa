/*
 * Binds the shared detail logic to hdm_regaskdetails as a singleton and exposes ask progress for
 * each employee.
 */
package kd.hr.hdm.business.repository;

import java.util.List;
import java.util.Map;

/**
 * 转正问询明细仓储
 */
public final class RegAskDetailsRepository extends AbstractRegDetailsRepository {

    private static final RegAskDetailsRepository INSTANCE = new RegAskDetailsRepository();

    private RegAskDetailsRepository() {
        // This entity name decides which table every inherited query reads.
        super("hdm_regaskdetails");
    }

    public static RegAskDetailsRepository getRepository() {
        return INSTANCE;
    }

    /**
     * 员工ID -> 问询完成进度（已反馈数/发出数）
     */
    public Map<Long, String> getAskCompProgress(List<Long> employeeIds) {
        return getCompProgress(employeeIds);
    }
}
