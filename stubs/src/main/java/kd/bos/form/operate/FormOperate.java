// Stand-in for the host platform's form operation, the source of the operation events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
