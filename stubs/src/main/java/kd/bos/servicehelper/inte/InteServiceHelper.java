// Stand-in for the host platform's user settings: a user's date format (bos_user.dateformat, else yyyy-MM-dd).
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class InteServiceHelper {

    private InteServiceHelper() {
    }

    public static String getDateFormat(long userId) {
        DynamicObject user = Store.get().load("bos_user", userId);
        String format = user == null ? null : user.getString("dateformat");
        return format == null || format.isEmpty() ? "yyyy-MM-dd" : format;
    }
}
