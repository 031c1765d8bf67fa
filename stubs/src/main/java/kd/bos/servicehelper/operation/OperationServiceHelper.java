// Stand-in for the host platform's operation service: an operation run on stored rows by id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entityNumber, Object[] ids,
            OperateOption option) {
        return Operations.onStored(operateKey, entityNumber, ids, option);
    }
}
