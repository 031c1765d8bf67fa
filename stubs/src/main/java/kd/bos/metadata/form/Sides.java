// Stand-in for the host platform's four sides of a designed border or padding: one value per side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Sides {

    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("top", top);
    }

    public void setBottom(String bottom) {
        sides.put("bottom", bottom);
    }

    public void setLeft(String left) {
        sides.put("left", left);
    }

    public void setRight(String right) {
        sides.put("right", right);
    }

    public Map<String, String> getSides() {
        return sides;
    }
}
