/*
 * Reaches hidden platform methods by reflection: device alias, device type, Bluetooth battery
 * metadata, system properties and a theme-resource reset. Method and Class handles, and two lookup
 * results, are cached in public static fields after the first lookup. These fields are shared; for
 * example, DeviceUtil stores its getParameters handle here. Every method catches all exceptions,
 * logs them and returns a default.
 */
package app.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectionUtil {
    private static final String TAG = "ReflectionUtil";
    public static Method getAliasMethod;
    public static Class<?> implClass;
    public static Method getImplMethod;
    /**
     * Cached model string, where empty means not yet read. A failed lookup caches "unknown", so
     * the properties are not queried again.
     */
    public static String productModel = "";
    public static Method resetThemeResourcesMethod;

    /**
     * Cached device type. Only a non-empty value is reused, so an empty or failed lookup is
     * retried on the next call.
     */
    public static String deviceType = "";

    public static Class<?> ftDeviceInfoClass;
    public static Method getDeviceTypeMethod;

    public static Method getMetadataMethod;

    public static Method getParametersMethod;

    /**
     * Returns getAlias() through a cached reflective handle, or an empty string if the lookup or
     * the call throws.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceAlias(BluetoothDevice device) {
        String alias = "";
        try {
            if (getAliasMethod == null) {
                getAliasMethod = BluetoothDevice.class.getDeclaredMethod("getAlias");
            }
            alias = (String) getAliasMethod.invoke(device);
        } catch (Exception e) {
            DevicePowerUtils.logDebugDevicePower(TAG, "getBtDeviceAlias error");
        }
        return alias;
    }

    public static String getDeviceType() {
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }
        try {
            if (ftDeviceInfoClass == null) {
                ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
            }

            if (getDeviceTypeMethod == null) {
                getDeviceTypeMethod = ftDeviceInfoClass.getMethod("getDeviceType");
            }

            deviceType = (String) getDeviceTypeMethod.invoke(ftDeviceInfoClass);
        } catch (Exception e) {
            DevicePowerUtils.logDebugDevicePower(TAG, "getDeviceType error");
        }
        return deviceType;
    }

    /**
     * True when any of the three metadata values for keys 10, 11 and 12 (left earphone, right
     * earphone and charging case, per the inline comments) decodes to a positive int. Missing or
     * short values decode to -1 and count as absent. Any exception leaves the result false.
     */
    public static boolean hasThirdBatteryLevel(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        boolean hasThirdLeftOrRightBattery = false;
        try {
            if (getMetadataMethod == null) {
                getMetadataMethod = BluetoothDevice.class.getDeclaredMethod("getMetadata", int.class);
            }
            getMetadataMethod.setAccessible(true);
            byte[] metadataLeftValue = (byte[]) getMetadataMethod.invoke(device, 10); //左耳
            byte[] metadataRightValue = (byte[]) getMetadataMethod.invoke(device, 11); //右耳
            byte[] metadataBoxValue = (byte[]) getMetadataMethod.invoke(device, 12); //充电仓

            int left = DeviceUtil.bytesToInt(metadataLeftValue);
            int right = DeviceUtil.bytesToInt(metadataRightValue);
            int box = DeviceUtil.bytesToInt(metadataBoxValue);
            if (left > 0 || right > 0 || box > 0) {
                hasThirdLeftOrRightBattery = true;
            }
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "isHasThirdLeftOrRightBattery Exception:" + e.getMessage());
        }
        return hasThirdLeftOrRightBattery;
    }

    public static class SystemPropertyGetter {
        /**
         * Calls the hidden SystemProperties.get(String, String) reflectively and returns its
         * result. If the class or method cannot be reached, defaultValue is returned.
         */
        public static String getSystemProperty(String propertyKey, String defaultValue) {
            String value = defaultValue;
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = String.class;
                Object[] params = new Object[2];
                params[0] = propertyKey;
                params[1] = defaultValue;

                Method getMethod = systemPropertiesClass.getDeclaredMethod("get", paramTypes);
                getMethod.setAccessible(true);
                Object getObject = getMethod.invoke(null, params);
                value = (String) getObject;
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "e: " + e);
            }
            return value;
        }
    }

    /**
     * Reads the model once from a primary property, falling back to a second property when the
     * first yields "unknown". The result is cached in productModel and checked for "DPD2106".
     * Later calls use only the cached string.
     */
    public static boolean isDpd2106() {
        if (!TextUtils.isEmpty(ReflectionUtil.productModel)) {
            return ReflectionUtil.productModel.contains("DPD2106");
        }
        //使用ro.vivo.product.model属性获取当前机型
        ReflectionUtil.productModel = SystemPropertyGetter.getSystemProperty("ro.vivo.product.model", "unknown");
        if ("unknown".equals(ReflectionUtil.productModel)) {
            //获取不到属性时改用另一个属性
            ReflectionUtil.productModel = SystemPropertyGetter.getSystemProperty("ro.product.model.bbk", "unknown");
        }
        return ReflectionUtil.productModel != null && ReflectionUtil.productModel.contains("DPD2106");
    }

    /**
     * Fetches the internal impl object through the hidden getImpl() and invokes its
     * resetThemeResources(). implClass comes from the first impl seen, so later calls assume the
     * same class. A null impl does nothing, and failures are logged.
     */
    public static void resetThemeResources(Resources res) {
        try {
            Class<?> resourcesClass = Resources.class;
            if (getImplMethod == null) {
                getImplMethod = resourcesClass.getDeclaredMethod("getImpl");
            }
            Object impl = getImplMethod.invoke(res);
            if (impl != null) {
                if (implClass == null) {
                    implClass = impl.getClass();
                }
                if (resetThemeResourcesMethod == null) {
                    resetThemeResourcesMethod = implClass.getDeclaredMethod("resetThemeResources");
                }
                resetThemeResourcesMethod.setAccessible(true);
                resetThemeResourcesMethod.invoke(impl);
            }
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "resetThemeResources failed", e);
        }
    }
}
