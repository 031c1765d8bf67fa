// Stand-in for the host platform's show parameter of a list: the bill it lists and the use orgs that limit its rows.
package kd.bos.list;

import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private List<Long> useOrgIds;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect;
    private final java.util.Map<String, Object> clientParams = new java.util.HashMap<>();

    public String getBillFormId() {
        return billFormId;
    }

    /** Also kept as the custom parameter "billFormId", which list plugins read. */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
        setCustomParam("billFormId", billFormId);
    }

    public List<Long> getUseOrgIds() {
        return useOrgIds;
    }

    public void setUseOrgIds(List<Long> useOrgIds) {
        this.useOrgIds = useOrgIds;
    }

    /** Parameters for the client (none has an effect in this stand-in). */
    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** A list to pick rows from (F7): its selected rows go back to the page that opened it. */
    public void setLookUp(boolean lookUp) {
        setCustomParam("lookup", lookUp);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
