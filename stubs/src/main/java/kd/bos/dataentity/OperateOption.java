// Stand-in for the host platform's operation options: named text variables.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** The variable's value, given back through the holder; false when it is not set. */
    public boolean tryGetVariableValue(String name, kd.bos.dataentity.RefObject<String> value) {
        if (!containsVariable(name)) {
            return false;
        }
        value.setValue(getVariableValue(name));
        return true;
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
