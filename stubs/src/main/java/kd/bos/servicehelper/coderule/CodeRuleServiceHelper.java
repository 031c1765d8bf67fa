// Stand-in for the host platform's code rule: the next number of a form, its "billnoprefix" and a counter.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    public static String getNumbers(String formId, List<DynamicObject> objects) {
        String prefix = Metadata.json(formId).getString("billnoprefix");
        return String.format("%s%05d", prefix == null ? "" : prefix, Store.get().newNumber());
    }
}
