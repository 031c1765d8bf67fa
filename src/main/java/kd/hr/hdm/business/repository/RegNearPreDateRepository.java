/*
 * Builds and counts the near-regularization query on hdm_nearpreregdate. It selects rows whose
 * preregulardate lies between today and NEAR_DAYS days ahead and whose regstatus is not in
 * REG_ENDED_STATUS. getNearPreRegFilter builds the filter, and nearPreRgeCount counts the ids it
 * selects.
 */
package kd.hr.hdm.business.repository;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.util.RegCommonUtil;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 近期预计转正的试用人员（hdm_nearpreregdate：人员、组织、预计转正日期、转正状态）
 */
public final class RegNearPreDateRepository {

    /**
     * 近期：今天起的天数
     */
    private static final int NEAR_DAYS = 30;

    private static final RegNearPreDateRepository INSTANCE = new RegNearPreDateRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_nearpreregdate");

    private RegNearPreDateRepository() {
    }

    public static RegNearPreDateRepository getRepository() {
        return INSTANCE;
    }

    /**
     * 预计转正日期在今天起的近期内、尚未转正的人员，并上所给条件
     */
    public QFilter getNearPreRegFilter(QFilter filter) {
        Date today = RegCommonUtil.getNowDate();
        // Both bounds are inclusive, running from today's value to that value plus 30 days. The
        // status condition reuses the ended statuses of RegProbationPersonQueryRepository, so both
        // repositories agree on who has finished.
        QFilter nearFilter = new QFilter("preregulardate", ">=", today)
            .and(new QFilter("preregulardate", "<=", DateUtils.addDays(today, NEAR_DAYS)))
            .and(new QFilter("regstatus", "not in", RegProbationPersonQueryRepository.REG_ENDED_STATUS));
        // A null filter adds no condition; otherwise it is ANDed onto the near-date filter.
        return filter == null ? nearFilter : nearFilter.and(filter);
    }

    public int nearPreRgeCount(QFilter filter) {
        // Counts by loading every matching id and taking the array length.
        return helper.query("id", new QFilter[] {getNearPreRegFilter(filter)}).length;
    }
}
