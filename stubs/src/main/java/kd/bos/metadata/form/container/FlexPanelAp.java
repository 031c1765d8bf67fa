// Stand-in for the host platform's designed panel: its controls, as metadata for the client or as runtime controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class FlexPanelAp extends ControlAp<FlexPanelAp> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setWrap(boolean wrap) {
        put("wrap", wrap);
    }

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifycontent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        put("alignitems", alignItems);
    }

    public void setRadius(String radius) {
        put("radius", radius);
    }

    public void setShadow(boolean shadow) {
        put("shadow", shadow);
    }

    public void setCustomeStyles(String customStyles) {
        put("customstyles", customStyles);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }

    /** A container of field editors, one a designed field. */
    public Object buildRuntimeControl() {
        Container container = new Container();
        container.setKey(getKey());
        for (ControlAp<?> item : items) {
            if (item instanceof FieldAp) {
                FieldEdit field = new FieldEdit();
                field.setKey(item.getKey());
                container.getItems().add(field);
            }
        }
        return container;
    }
}
