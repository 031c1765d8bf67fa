// Stand-in for the host platform's data object helper.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {

    private HRDyObjectPropUtil() {
    }

    /** The row's id, 0 for none. */
    public static long getId(DynamicObject row) {
        return row == null ? 0L : row.getLong("id");
    }
}
