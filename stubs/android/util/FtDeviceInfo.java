// Stand-in for the phone maker's android.util.FtDeviceInfo, which only its ROM has. It tells what
// kind of device this is: a plain phone ("phone") until a run makes it a flip phone with
// setDeviceType("flip").
package android.util;

public final class FtDeviceInfo {
    private static String deviceType = "phone";

    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(String type) {
        deviceType = type;
    }
}
