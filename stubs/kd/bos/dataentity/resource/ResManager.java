package kd.bos.dataentity.resource;

/**
 * 平台多语言资源的替身（stand-in）。
 */
public class ResManager {

    /**
     * Always returns description, unlike the platform, which looks text up by resourceId.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
