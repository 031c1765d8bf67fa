// Stand-in for the host platform's event before the template's columns are written: the columns.
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {

    private final List<KeyValue> headerWriterFormats = new ArrayList<>();

    public List<KeyValue> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
