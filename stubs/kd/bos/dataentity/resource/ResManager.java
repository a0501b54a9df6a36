// Stands in for the host platform's API: no resource bundles here, so each text is its own translation.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
