// Stand-in for the host platform's one imported bill: its data by entity ({entity: {field: value}}).
package kd.hr.impt.common.plugin;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {

    private final JSONObject data;

    public ImportBillData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
