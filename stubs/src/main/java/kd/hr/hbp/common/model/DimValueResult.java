// Stand-in for the host platform's answer of the data permission service for one dimension: all values, or
// the value ids the user holds.
package kd.hr.hbp.common.model;

import java.util.List;

public class DimValueResult {

    private final boolean all;
    private final List<Object> dimValueIds;

    public DimValueResult(boolean all, List<Object> dimValueIds) {
        this.all = all;
        this.dimValueIds = dimValueIds;
    }

    public boolean isAll() {
        return all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }
}
