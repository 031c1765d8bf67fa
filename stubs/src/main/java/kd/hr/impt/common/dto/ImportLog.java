// Stand-in for the host platform's log of an import: the error messages of each row of the file.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLog {

    private final Map<Integer, List<String>> errors = new TreeMap<>();

    public void writeErrorLog(int rowIndex, String message) {
        errors.computeIfAbsent(rowIndex, row -> new ArrayList<>()).add(message);
    }

    /** Row -> its messages. */
    public Map<Integer, List<String>> getErrors() {
        return errors;
    }
}
