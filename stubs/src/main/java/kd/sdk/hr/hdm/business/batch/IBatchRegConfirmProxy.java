// Stand-in for the host platform's extension point after a batch regularization bill's row is filled.
package kd.sdk.hr.hdm.business.batch;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;

public interface IBatchRegConfirmProxy {

    /** After the row of a chosen person was filled. */
    void postInitEntryData(JSONObject rowData, IDataModel model);
}
