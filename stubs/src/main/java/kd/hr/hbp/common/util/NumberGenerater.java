// Stand-in for the host platform's barcode numbers: the prefix, the day and a counter.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.host.Store;

public final class NumberGenerater {

    private static final NumberGenerater INSTANCE = new NumberGenerater();

    private NumberGenerater() {
    }

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public String generaterNextNumber(Date date, String prefix) {
        return String.format("%s%s%05d", prefix, new SimpleDateFormat("yyyyMMdd").format(date), Store.get().newNumber());
    }
}
