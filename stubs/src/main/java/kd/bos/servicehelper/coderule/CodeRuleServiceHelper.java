// Stand-in for the host platform's code rule: the next number of a form, its "billnoprefix" and a counter.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** A number for each of the objects. */
    public static List<String> getNumbers(String formId, List<DynamicObject> objects) {
        String prefix = Metadata.exists(formId) ? Metadata.json(formId).getString("billnoprefix") : null;
        List<String> numbers = new java.util.ArrayList<>(objects.size());
        for (int i = 0; i < objects.size(); i++) {
            numbers.add(String.format("%s%05d", prefix == null ? "" : prefix, Store.get().newNumber()));
        }
        return numbers;
    }
}
