// Stand-in for the host platform's settings of an entry import: the fields a row is unique by, the property by
// which each reference is given (number, name), and the fields the template check ignores.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportContextArgs {

    private List<String> uniqueFields = new ArrayList<>();
    private Map<String, String> f7formatCfg = new HashMap<>();
    private List<String> ignoreValidateField = new ArrayList<>();

    public List<String> getUniqueFields() {
        return uniqueFields;
    }

    public void setUniqueFields(List<String> uniqueFields) {
        this.uniqueFields = uniqueFields;
    }

    public Map<String, String> getF7formatCfg() {
        return f7formatCfg;
    }

    public void setF7formatCfg(Map<String, String> f7formatCfg) {
        this.f7formatCfg = f7formatCfg;
    }

    public List<String> getIgnoreValidateField() {
        return ignoreValidateField;
    }

    public void setIgnoreValidateField(List<String> ignoreValidateField) {
        this.ignoreValidateField = ignoreValidateField;
    }
}
