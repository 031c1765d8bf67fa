// Stand-in for the host platform's operation service: the plain operations on stored bills.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operateKey, String entity, Object[] ids, OperateOption option) {
        return Operations.onStored(operateKey, entity, ids, option);
    }
}
