// Stand-in for the host platform's state of a data entity: which properties count as changed by the user.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {

    private final Set<String> bizChanged = new HashSet<>();

    public void setBizChanged(String property, boolean changed) {
        if (changed) {
            bizChanged.add(property);
        } else {
            bizChanged.remove(property);
        }
    }
}
