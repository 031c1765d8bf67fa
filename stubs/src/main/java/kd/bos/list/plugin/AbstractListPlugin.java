// Stand-in for the host platform's list plugin: the list events, and the list's selected rows.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public class AbstractListPlugin extends AbstractFormPlugin {

    public void setFilter(SetFilterEvent event) {
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
    }

    public void listColumnCompareTypesSet(kd.bos.form.events.ListColumnCompareTypesSetEvent args) {
    }

    public void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
    }

    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }

    public void afterExportFile(kd.bos.form.events.ExportFileEvent e) {
    }

    public void packageData(PackageDataEvent args) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void beforeShowBill(kd.bos.list.events.BeforeShowBillFormEvent event) {
    }

    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }
}
