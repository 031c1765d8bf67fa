// Stand-in for the host platform's event before a list page's rows are formatted: the rows of the page.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent {

    private final DynamicObjectCollection pageData;

    public BeforePackageDataEvent(DynamicObjectCollection pageData) {
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
