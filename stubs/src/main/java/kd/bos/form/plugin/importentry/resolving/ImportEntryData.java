// Stand-in for the host platform's one imported entry row: its values and the Excel row it ends on.
package kd.bos.form.plugin.importentry.resolving;

import com.alibaba.fastjson.JSONObject;

public class ImportEntryData {

    private final JSONObject data;
    private final int endIndex;

    public ImportEntryData(JSONObject data, int endIndex) {
        this.data = data;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
