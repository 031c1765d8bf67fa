// Stand-in for the host platform's resource manager: returns the given text, formatted with its arguments
// (%s style, or {0} style placeholders).
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0}")) {
            String formatted = text;
            for (int i = 0; i < args.length; i++) {
                formatted = formatted.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return formatted;
        }
        return String.format(text, args);
    }
}
