// Stand-in for the host platform's image address helper: a stored image's path as a full address of the image server.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        return path == null || path.startsWith("http") ? path : System.getProperty("hdm.image.server", "/images") + "/" + path;
    }
}
