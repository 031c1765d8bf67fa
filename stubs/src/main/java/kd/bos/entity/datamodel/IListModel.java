// Stand-in for the host platform's model of a list page: the entity type of its rows.
package kd.bos.entity.datamodel;

import kd.bos.entity.EntityType;

public interface IListModel {

    EntityType getDataEntityType();

    /** The number of rows the list shows. */
    int getDataCount();
}
