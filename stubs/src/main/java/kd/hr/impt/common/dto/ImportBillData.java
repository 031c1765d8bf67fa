// Stand-in for the host platform's one imported bill (or entry row): its data by entity ({entity: {field: value}}) and its row in the file.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;
    private int startIndex;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    /** The row of the file it comes from. */
    public int getStartIndex() {
        return startIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
