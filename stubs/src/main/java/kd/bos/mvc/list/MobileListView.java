// Stand-in for the host platform's list page on a mobile client.
package kd.bos.mvc.list;

import kd.bos.host.FormView;
import kd.bos.list.ListShowParameter;

public abstract class MobileListView extends kd.bos.host.ListView {

    protected MobileListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }
}
