// Stand-in for the host platform's list data provider: the rows of a list page. The list view hands it its
// rows; getData returns a page of copies whose type a provider may add properties to.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ListDataProvider {

    private List<DynamicObject> rows;

    /** The list view's rows, filtered and ordered. */
    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        if (rows.isEmpty()) {
            return new DynamicObjectCollection();
        }
        DynamicObjectType source = rows.get(0).getDynamicObjectType();
        DynamicObjectType type = new DynamicObjectType(source.getName());
        for (IDataEntityProperty property : source.getProperties()) {
            type.addProperty((DynamicProperty) property);
        }
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        for (DynamicObject row : rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()))) {
            DynamicObject copy = new DynamicObject(type);
            row.values().forEach(copy::set);
            page.add(copy);
        }
        return page;
    }
}
