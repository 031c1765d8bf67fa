// Stand-in for the host platform's personnel-file filters.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public final class QFilterUtil {

    private QFilterUtil() {
    }

    /** Files whose initialization has finished: those whose initstatus is not "0" (an initializing file is "0"). */
    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "!=", "0");
    }
}
