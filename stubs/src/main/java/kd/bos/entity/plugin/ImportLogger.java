// Stand-in for the host platform's log of an entry import: a message per Excel row, and the counts.
package kd.bos.entity.plugin;

import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {

    private final Map<Integer, String> messages = new TreeMap<>();
    private int failed;
    private int total;

    public void log(Integer row, String message) {
        messages.put(row, message);
    }

    public void fail() {
        failed++;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Map<Integer, String> getMessages() {
        return messages;
    }

    public int getFailed() {
        return failed;
    }
}
