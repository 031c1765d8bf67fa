/*
 * Binds the shared detail logic to hdm_regexamdetails as a singleton and exposes exam progress for
 * each employee.
 */
package kd.hr.hdm.business.repository;

import java.util.List;
import java.util.Map;

/**
 * 转正考评明细仓储
 */
public final class RegExamDetailsRepository extends AbstractRegDetailsRepository {

    private static final RegExamDetailsRepository INSTANCE = new RegExamDetailsRepository();

    private RegExamDetailsRepository() {
        // This entity name decides which table every inherited query reads.
        super("hdm_regexamdetails");
    }

    public static RegExamDetailsRepository getRepository() {
        return INSTANCE;
    }

    /**
     * 员工ID -> 考评完成进度（已反馈数/发出数）
     */
    public Map<Long, String> getExamCompProgress(List<Long> employeeIds) {
        return getCompProgress(employeeIds);
    }
}
