// Stand-in for the host platform's list column settings: the field it shows.
package kd.bos.list;

public interface IListColumnConfig {

    String getListFieldKey();
}
