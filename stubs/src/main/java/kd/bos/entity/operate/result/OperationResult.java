// Stand-in for the host platform's operation result: success, the ids it ran on, and its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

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
}
