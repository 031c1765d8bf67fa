// Stand-in for the host platform's designed panel: its fields, as metadata for the client or as runtime controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.control.FieldAp;

public class FlexPanelAp {

    private String key;
    private final List<FieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public List<FieldAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("items", items.stream().map(FieldAp::createControl).collect(Collectors.toList()));
        return control;
    }

    /** A container of field editors, one a designed field. */
    public Object buildRuntimeControl() {
        Container container = new Container();
        container.setKey(key);
        for (FieldAp item : items) {
            FieldEdit field = new FieldEdit();
            field.setKey(item.getKey());
            container.getItems().add(field);
        }
        return container;
    }
}
