// Stand-in for the host platform's operation result: success, the ids it ran on, its messages, and a confirm that
// the operation answers with (the page asks it; on yes the operation runs again with the variables it names).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {

    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Whether the workflow asks who handles the next step: never in this stand-in, which starts no workflow. */
    public boolean isNeedWfAssignPersons() {
        return false;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The error messages, one a line; null when there are none. */
    public String getMessage() {
        return errors.isEmpty() ? null
                : errors.stream().map(IOperateInfo::getMessage).collect(java.util.stream.Collectors.joining("\n"));
    }

    /** Adds an error message and marks the result failed. */
    public void addError(String text) {
        success = false;
        errors.add(() -> text);
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return errors;
    }

    private boolean showMessage = true;

    /** Whether the page shows the operation's own message. */
    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    private String confirm;
    private final Map<String, String> confirmVariables = new LinkedHashMap<>();

    /** Answers with a confirm: the operation stops here; the page asks the message and, on yes, runs the
     * operation again with these option variables added. */
    public void setConfirm(String message, Map<String, String> variables) {
        success = false;
        confirm = message;
        confirmVariables.putAll(variables);
    }

    public String getConfirm() {
        return confirm;
    }

    public Map<String, String> getConfirmVariables() {
        return confirmVariables;
    }
}
