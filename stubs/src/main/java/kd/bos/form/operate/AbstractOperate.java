// Stand-in for the host platform's form operation: its key and options.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class AbstractOperate {

    private final String operateKey;
    private final OperateOption option;

    public AbstractOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
