// Stand-in for the host platform's operation of an entity page (a bill or base data page).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class EntityOperate extends FormOperate {

    public EntityOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
