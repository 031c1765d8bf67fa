// Stand-in for the host platform's list column.
package kd.bos.list;

public interface IListColumn {

    void setFixed(boolean fixed);
}
