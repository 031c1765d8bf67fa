// Stand-in for the host platform's list column.
package kd.bos.list;

public interface IListColumn extends IListColumnConfig {

    void setFixed(boolean fixed);
}
