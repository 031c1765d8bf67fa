// Stand-in for the host platform's item of a list's operation column: its operation and whether it shows.
package kd.bos.form.operatecol;

public class OperationColItem {

    private final String operationKey;
    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return operationKey + (visible ? "" : " (hidden)");
    }
}
