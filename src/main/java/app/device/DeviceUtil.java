/*
 * Compares and merges lists of Device records and picks the single device to display. Change
 * detection walks two lists in step by index, while missing detection matches entries with
 * Device.equals. mergeDeviceList makes the full list mirror the charging list and then sorts it
 * with DeviceComparator. selectDeviceToShow prefers a low-power device (mode 2) chosen by a fixed
 * type order; otherwise it picks from the per-type map by a similar order, balancing a left/right
 * pair by power.
 */
package app.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.vivo.devicepower.model.Device;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Returns the indexes where power, mode, charging flag, name or type differ between the two
     * lists at the same position. Only the first lastDeviceList.size() positions are compared, so
     * currentDeviceList must be at least that long. Names in lastDeviceList must be non-null
     * because they are compared with equals.
     */
    public static List<Integer> findChangedIndexes(List<Device> lastDeviceList, List<Device> currentDeviceList) {
        int len = lastDeviceList.size();
        List<Integer> needUpdatedIndex = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            Device lastDevice = lastDeviceList.get(i);
            Device newDevice = currentDeviceList.get(i);
            DevicePowerUtils.logDebug(TAG, "compareSameLength: lastDevice->" + lastDevice + ",newDevice->" + newDevice);
            if ((lastDevice.getPower() != newDevice.getPower())
                    || (lastDevice.getMode() != newDevice.getMode())
                    || (lastDevice.isCharging() != newDevice.isCharging())
                    || (!(lastDevice.getName().equals(newDevice.getName())))
                    || (lastDevice.getType() != newDevice.getType())) {
                needUpdatedIndex.add(i);
            }
        }
        return needUpdatedIndex;
    }

    /**
     * Returns the indexes in currentDeviceList whose device has no equal, by Device.equals,
     * anywhere in lastDeviceList. Each index is added first and removed again on the first match.
     * Example: last [A, B] and current [A, C, B] give [1].
     */
    public static List<Integer> findMissingIndexes(List<Device> lastDeviceList, List<Device> currentDeviceList) {
        List<Integer> missingIndexes = new ArrayList<>();
        List<Device> longDeviceList = currentDeviceList;
        List<Device> shortDeviceList = lastDeviceList;
        for (int i = 0; i < longDeviceList.size(); i++) {
            missingIndexes.add(i);
            for (int j = 0; j < shortDeviceList.size(); j++) {
                Device d1 = longDeviceList.get(i);
                Device d2 = shortDeviceList.get(j);
                if (d1.equals(d2)) {
                    DevicePowerUtils.logDebug(TAG, "compareShortToLongLength: longDeviceList.get(" + i + ") = shortDeviceList.get(" + j + ")");
                    // The cast to Integer selects remove(Object), which removes the value i.
                    // remove(int) would instead delete whatever sits at position i of the result
                    // list.
                    missingIndexes.remove((Integer) i);
                    break;
                }
            }
        }
        return missingIndexes;
    }

    /**
     * If any device has mode 2, the low-power branch decides and lastDeviceMap is ignored.
     * Otherwise the map is searched by type in the order 50/51, 52, 20, 60/61, 62, 70, 80, and
     * finally the first entry of deviceList is used. An empty list returns null, and either branch
     * can return null when the chosen key maps to nothing.
     */
    @SuppressLint("SecDev_Quality_03_1")
    public static Device selectDeviceToShow(List<Device> deviceList, Map<Integer, Device> lastDeviceMap) {
        if (deviceList.isEmpty()) {
            return null;
        }
        List<Device> lowPowerDevice = new ArrayList<>();
        for (Device device : deviceList) {
            if (device.getMode() == 2) {
                lowPowerDevice.add(device);
            }
        }
        int lowPowerSize = lowPowerDevice.size();
        if (lowPowerSize > 0) {
            DevicePowerUtils.logDebugDevicePower(TAG, " show inquiryLowPowerData");
            Device resultLowPowerDevice = null;
            if (!lowPowerDevice.isEmpty()) {
                // A single low-power device is returned whatever its type.
                if (lowPowerDevice.size() == 1) {
                    resultLowPowerDevice = lowPowerDevice.get(0);
                } else {
                    // Keys devices by type. When two low-power devices share a type, the merge
                    // function keeps the first one in list order.
                    Map<Integer, Device> lowPowerDeviceMap = lowPowerDevice.stream().collect(Collectors.toMap(Device::getType, Function.identity(), (first, second) -> first));

                    // 检查是否同时包含左右耳机
                    if (lowPowerDeviceMap.containsKey(50) &&
                            lowPowerDeviceMap.containsKey(51)) {
                        // The lower-powered side of the 50/51 pair is returned, and a tie goes to
                        // the left (50). Example: 50 at 15 and 51 at 8 give 51.
                        Device leftEarphone = lowPowerDeviceMap.get(50);
                        Device rightEarphone = lowPowerDeviceMap.get(51);

                        if (leftEarphone != null && rightEarphone != null) {
                            // 两者都有的情况，比较电量
                            resultLowPowerDevice = leftEarphone.getPower() > rightEarphone.getPower() ? rightEarphone : leftEarphone;
                        } else {
                            // 只有一个存在的情况
                            resultLowPowerDevice = leftEarphone != null ? leftEarphone : rightEarphone;
                        }
                    } else if (lowPowerDeviceMap.containsKey(50) &&
                            !lowPowerDeviceMap.containsKey(51)) {
                        resultLowPowerDevice = lowPowerDeviceMap.get(50);
                    } else if (lowPowerDeviceMap.containsKey(51)) {
                        DevicePowerUtils.logDebug(TAG, " show LOW_POWER_MODE TWS_EARPHONE_BOX");
                        resultLowPowerDevice = lowPowerDeviceMap.get(51);
                    } else if (lowPowerDeviceMap.containsKey(52)) {
                        DevicePowerUtils.logDebug(TAG, " show LOW_POWER_MODE TWS_EARPHONE_BOX");
                        resultLowPowerDevice = lowPowerDeviceMap.get(52);
                    } else if (lowPowerDeviceMap.containsKey(20)) {
                        DevicePowerUtils.logDebug(TAG, " show LOW_POWER_MODE WATCH");
                        resultLowPowerDevice = lowPowerDeviceMap.get(20);
                    } else if (lowPowerDeviceMap.containsKey(60) &&
                            lowPowerDeviceMap.containsKey(61)) {
                        // Same lower-power rule as the 50/51 pair, applied to types 60 and 61.
                        Device leftEarphone = lowPowerDeviceMap.get(60);
                        Device rightEarphone = lowPowerDeviceMap.get(61);

                        if (leftEarphone != null && rightEarphone != null) {
                            // 两者都有的情况，比较电量
                            resultLowPowerDevice = leftEarphone.getPower() > rightEarphone.getPower() ? rightEarphone : leftEarphone;
                        } else {
                            // 只有一个存在的情况
                            resultLowPowerDevice = leftEarphone != null ? leftEarphone : rightEarphone;
                        }
                    } else if (lowPowerDeviceMap.containsKey(60) &&
                            !lowPowerDeviceMap.containsKey(61)) {
                        DevicePowerUtils.logDebug(TAG, " show THIRD_LEFT_EARPHONE");
                        resultLowPowerDevice = lowPowerDeviceMap.get(60);
                    } else if (lowPowerDeviceMap.containsKey(61)) {
                        DevicePowerUtils.logDebug(TAG, " show THIRD_RIGHT_EARPHONE");
                        resultLowPowerDevice = lowPowerDeviceMap.get(61);
                    } else if (lowPowerDeviceMap.containsKey(62)) {
                        DevicePowerUtils.logDebug(TAG, " show THIRD_EARPHONE_BOX");
                        resultLowPowerDevice = lowPowerDeviceMap.get(62);
                    } else if (lowPowerDeviceMap.containsKey(70)) {
                        DevicePowerUtils.logDebug(TAG, " show WIRELESS_EARPHONE");
                        resultLowPowerDevice = lowPowerDeviceMap.get(70);
                    } else if (lowPowerDeviceMap.containsKey(80)) {
                        DevicePowerUtils.logDebug(TAG, " show LOW_POWER_MODE BLUETOOTH");
                        resultLowPowerDevice = lowPowerDeviceMap.get(80);
                    } else {
                        DevicePowerUtils.logDebug(TAG, " show LOW_POWER_MODE PHONE");
                        // Falls back to type 1. If no low-power device has that type, the result
                        // is null.
                        resultLowPowerDevice = lowPowerDeviceMap.get(1);
                    }
                }
            }
            return resultLowPowerDevice;
        }

        //No low power device: pick from the map by type priority
        if (lastDeviceMap.containsKey(50) || lastDeviceMap.containsKey(51)) {
            Device lastLeftDevice = lastDeviceMap.getOrDefault(50, null);
            Device lastRightDevice = lastDeviceMap.getOrDefault(51, null);
            int leftPower = 0;
            int rightPower = 0;
            if (lastLeftDevice != null) {
                leftPower = lastLeftDevice.getPower();
            }
            if (lastRightDevice != null) {
                rightPower = lastRightDevice.getPower();
            }
            if(leftPower == 0 && rightPower == 0){
                DevicePowerUtils.logDebug(TAG, "leftPower = rightPower = 0 :dual headphones icon");
                return lastDeviceMap.getOrDefault(50, null);
            }

            if (leftPower == 0){
                DevicePowerUtils.logDebug(TAG, "leftPower =  0 : show TWS_RIGHT_EARPHONE");
                return lastDeviceMap.getOrDefault(51, null);
            }

            if (rightPower == 0 ){
                DevicePowerUtils.logDebug(TAG, "rightPower =  0 : show TWS_LEFT_EARPHONE");
                return lastDeviceMap.getOrDefault(50, null);
            }

            if(Math.abs(leftPower - rightPower ) <= 10){
                if(leftPower > rightPower ){
                    DevicePowerUtils.logDebug(TAG, "leftPower > rightPower : show TWS_RIGHT_EARPHONE");
                    return lastDeviceMap.getOrDefault(51, null);
                }else{
                    DevicePowerUtils.logDebug(TAG, " rightPower >= leftPower : show TWS_LEFT_EARPHONE");
                    return lastDeviceMap.getOrDefault(50, null);
                }
            }else{
                DevicePowerUtils.logDebug(TAG, " Priority use : show TWS_LEFT_EARPHONE");
                return lastDeviceMap.getOrDefault(50, null);
            }
        } else if (lastDeviceMap.containsKey(52)) {
            DevicePowerUtils.logDebug(TAG, " show TWS_EARPHONE_BOX");
            return lastDeviceMap.get(52);
        } else if (lastDeviceMap.containsKey(20)) {
            DevicePowerUtils.logDebug(TAG, " show WATCH");
            return lastDeviceMap.get(20);
        } else if (lastDeviceMap.containsKey(60) || lastDeviceMap.containsKey(61)) {
            Device lastLeftDevice = lastDeviceMap.getOrDefault(60, null);
            Device lastRightDevice = lastDeviceMap.getOrDefault(61, null);
            int leftPower = 0;
            int rightPower = 0;
            if (lastLeftDevice != null) {
                leftPower = lastLeftDevice.getPower();
            }
            if (lastRightDevice != null) {
                rightPower = lastRightDevice.getPower();
            }
            if(leftPower == 0 && rightPower == 0){
                DevicePowerUtils.logDebug(TAG, "third leftPower = rightPower = 0 :dual headphones icon");
                return lastDeviceMap.getOrDefault(60,null);
            }

            if (leftPower == 0){
                DevicePowerUtils.logDebug(TAG, "leftPower =  0 : show THIRD_RIGHT_EARPHONE");
                return lastDeviceMap.getOrDefault(61, null);
            }

            if (rightPower == 0 ){
                DevicePowerUtils.logDebug(TAG, "rightPower =  0 : show THIRD_LEFT_EARPHONE");
                return lastDeviceMap.getOrDefault(60, null);
            }

            if(Math.abs(leftPower - rightPower) <= 10){
                if(leftPower > rightPower ){
                    DevicePowerUtils.logDebug(TAG, "leftPower > rightPower : show THIRD_RIGHT_EARPHONE");
                    return lastDeviceMap.getOrDefault(61, null);
                }else{
                    DevicePowerUtils.logDebug(TAG, " rightPower >= leftPower : show THIRD_LEFT_EARPHONE");
                    return lastDeviceMap.getOrDefault(60, null);
                }
            }else{
                DevicePowerUtils.logDebug(TAG, " Priority use : show THIRD_LEFT_EARPHONE");
                return lastDeviceMap.getOrDefault(60, null);
            }
        } else if (lastDeviceMap.containsKey(62)) {
            DevicePowerUtils.logDebug(TAG, " show THIRD_EARPHONE_BOX");
            return lastDeviceMap.get(62);
        } else if (lastDeviceMap.containsKey(70)) {
            DevicePowerUtils.logDebug(TAG, " show WIRELESS_EARPHONE");
            return lastDeviceMap.get(70);
        } else if (lastDeviceMap.containsKey(80)) {
            DevicePowerUtils.logDebug(TAG, " show BLUETOOTH");
            return lastDeviceMap.get(80);
        } else {
            DevicePowerUtils.logDebugDevicePower(TAG, " show PHONE");
            // No listed type is in the map, so the first list entry is shown. The list is
            // non-empty here because the empty case returned earlier.
            return deviceList.get(0);
        }
    }

    /**
     * Collects every index whose device has the given type, skipping null entries. A null or empty
     * list gives an empty result. Example: types [50, 51, 50] with type 50 give [0, 2].
     */
    public static List<Integer> indexesOfType(List<Device> deviceList, int type) {
        List<Integer> indexList = new ArrayList<>();
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                if (device != null && device.getType() == type) {
                    indexList.add(i);
                }
            }
        }
        return indexList;
    }

    /**
     * Returns the position of the first element equal to device by Device.equals, or -1 when
     * device is null or absent. indexOf repeats the equals search, so the result is the index of
     * the first equal element.
     */
    public static int indexOfDevice(List<Device> deviceList, Device device) {
        int index = -1;
        if (device == null) {
            return -1;
        }
        for (Device d : deviceList) {
            if (device.equals(d)) {
                index = deviceList.indexOf(d);
                break;
            }
        }
        return index;
    }

    /**
     * True only when the hidden getParameters("getDeviceType") call returns exactly "Earphone".
     * Any lookup or invocation failure sets the type to an empty string, which yields false. The
     * Method handle is cached in ReflectionUtil.getParametersMethod and shared with that class.
     */
    @SuppressLint("SecDev_Quality_03_1")
    public static boolean isEarphoneDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        String deviceTypeName;
        try {
            if (ReflectionUtil.getParametersMethod == null) {
                // The lookup uses device.getClass(), so the cached handle comes from the first
                // device's runtime class and is reused for later devices.
                ReflectionUtil.getParametersMethod = device.getClass().getDeclaredMethod("getParameters", String.class);
            }
            ReflectionUtil.getParametersMethod.setAccessible(true);
            deviceTypeName = (String) ReflectionUtil.getParametersMethod.invoke(device, "getDeviceType");
        } catch (IllegalAccessException e) {
            DevicePowerUtils.logError("ReflectionUtil", "getParameters IllegalAccessException:" + e.getMessage());
            deviceTypeName = "";
        } catch (NoSuchMethodException e) {
            DevicePowerUtils.logError("ReflectionUtil", "getParameters NoSuchMethodException:" + e.getMessage());
            deviceTypeName = "";
        } catch (InvocationTargetException e) {
            DevicePowerUtils.logError("ReflectionUtil", "getParameters InvocationTargetException:" + e.getMessage());
            deviceTypeName = "";
        } catch (Exception e) {
            DevicePowerUtils.logError("ReflectionUtil", "getParameters Exception:" + e.getMessage());
            deviceTypeName = "";
        }
        DevicePowerUtils.logDebug(TAG, "is ear phone name:"+device.getName()+",deviceType:"+deviceTypeName);
        if (TextUtils.equals(deviceTypeName, "Earphone")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the index of the first non-null device with the given type, or -1. indexOf returns
     * the first element equal to that match, which can be an earlier equal entry.
     */
    public static int indexOfFirstType(List<Device> deviceList, int type) {
        if (deviceList != null && deviceList.size() > 0) {
            for (Device device : deviceList) {
                if (device != null && device.getType() == type) {
                    return deviceList.indexOf(device);
                }
            }
        }
        return -1;
    }

    /**
     * Reads the first four bytes as a big-endian signed int. Masking with 0xFF stops each byte
     * from sign-extending. Example: {0, 0, 1, 2} gives 258. Extra bytes are ignored, and null or
     * fewer than four bytes return -1, which callers testing > 0 treat as no value.
     */
    public static int bytesToInt(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 4) {
            return -1;
        }
        return (byteArray[0] & 0xFF) << 24 |
                (byteArray[1] & 0xFF) << 16 |
                (byteArray[2] & 0xFF) << 8 |
                (byteArray[3] & 0xFF);
    }

    /**
     * Makes allDeviceList hold the devices of chargeDeviceList, matched by Device.equals. Entries
     * absent from chargeDeviceList are removed, new ones are added as new Device objects, and
     * existing ones get their values set in place. The list is then sorted with DeviceComparator.
     * A null entry in either list returns at that point and skips the remaining steps, including
     * the sort.
     */
    public static void mergeDeviceList(List<Device> chargeDeviceList, List<Device> allDeviceList) {
        List<Device> removeDeviceList = new ArrayList<>();
        for (Device allDevice : allDeviceList) {
            if (allDevice == null) {
                return;
            }
            if (indexOfDevice(chargeDeviceList, allDevice) < 0) {
                removeDeviceList.add(allDevice);
            }
        }

        // Removals are collected first and applied after the loop, because removing inside a
        // for-each over the same list throws ConcurrentModificationException.
        if (removeDeviceList.size() > 0) {
            allDeviceList.removeAll(removeDeviceList);
        }

        for (Device chargeDevice : chargeDeviceList) {
            if (chargeDevice == null) {
                return;
            }
            int index = indexOfDevice(allDeviceList, chargeDevice);
            if (index < 0) {
                // A new Device is added and filled by setDeviceValue, instead of adding
                // chargeDevice itself.
                Device bean = new Device();
                bean.setDeviceValue(chargeDevice);
                allDeviceList.add(bean);
            } else {
                Device allDevice = allDeviceList.get(index);
                if (chargeDevice.equals(allDevice)) {
                    allDevice.setDeviceValue(chargeDevice);
                }
            }
        }

        if (allDeviceList.size() > 1) {
            Collections.sort(allDeviceList, new DeviceComparator());
        }
    }

    /**
     * Orders devices by type, ascending. When both types lie in 60..62, a higher getPriority()
     * comes first, then names in natural String order, then type. A null on either side returns 1.
     * Example: type 60 with priority 2 against type 61 with priority 5 gives 3, so the type-61
     * device sorts first. Types 20 and 50 give -30.
     */
    public static class DeviceComparator implements Comparator {

        /**
         * 优先级设置
         */
        @Override
        public int compare(Object o1, Object o2) {
            Device d1 = (Device) o1;
            Device d2 = (Device) o2;
            if (d1 == null || d2 == null) {
                return 1;
            }
            if (d1.getType() >= 60
                    && d1.getType() <= 62
                    && d2.getType() >= 60
                    && d2.getType() <= 62) {
                if (d1.getPriority() == d2.getPriority()) {
                    if (TextUtils.equals(d1.getName(), d2.getName())) {
                        return (d1.getType() - d2.getType());
                    } else {
                        return d1.getName().compareTo(d2.getName());
                    }
                } else {
                    return (d2.getPriority() - d1.getPriority());
                }
            } else {
                return (d1.getType() - d2.getType());
            }
        }
    }
}
