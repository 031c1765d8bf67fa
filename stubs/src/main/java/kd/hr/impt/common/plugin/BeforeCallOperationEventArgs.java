// Stand-in for the host platform's event before the imported bills are saved: the option of each operation.
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class BeforeCallOperationEventArgs {

    private final Map<String, OperateOption> operateOptions;

    public BeforeCallOperationEventArgs(Map<String, OperateOption> operateOptions) {
        this.operateOptions = operateOptions;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }
}
