/*
 * Declares the native entry points and returns the mod and pack reports from CheckConfig, which
 * are empty until a config has been loaded.
 */
package xai.xaiac;

public class NativeChecker {
    public static native void nativeInit();
    public static native void nativeCacheCallbacks();
    public static native String handlePacket(String jsonMessage);

    public static String runModCheck() {
        return CheckConfig.getModReport();
    }

    public static String runPackCheck() {
        return CheckConfig.getPackReport();
    }
}
