/*
 * Keeps the Bluetooth battery entries in the shared DeviceManager in step with the system.
 * initBluetooth first clears every entry of the five types 80, 70, 60, 61 and 62. It then rebuilds
 * them from bonded, connected devices, reaching hidden platform methods by reflection, and
 * registers the inner BluetoothReceiver. The receiver adds, updates or removes entries as battery
 * broadcasts arrive, and it drops all five types when the adapter turns off. Earbuds that report
 * per-part levels get up to three entries under one MAC (60 left, 61 right, 62 case); other
 * devices get one whole-device entry, 70 when DeviceUtil.isEarphoneDevice is true and 80
 * otherwise.
 */
package app.devicepower.helper;

import static app.device.DevicePowerUtils.logDebug;
import static app.device.DevicePowerUtils.logError;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;

import app.device.BluetoothUtils;
import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;
import app.device.DeviceUtil;
import app.device.ReflectionUtil;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;

import devices.BluetoothHeadsetManager;
import devices.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class BluetoothHelper extends BaseDeviceHelper {
    /**
     * Application context taken in the constructor, so the helper does not hold a caller's
     * Activity; it is used for the headset manager and for registering and unregistering the
     * receiver.
     */
    public Context context;

    /**
     * Created in initBluetooth and set back to null by unregisterReceiver; a non-null receiver is
     * reused on the next initBluetooth call.
     */
    public BluetoothReceiver receiver;

    /**
     * Shared store of displayed devices; every add, update and removal in this class goes through
     * it.
     */
    public DeviceManager deviceStore;

    public BluetoothHelper(Context context, DeviceManager deviceManager) {
        logDebug("BluetoothHelper", "BluetoothHelper construct");
        this.context = context.getApplicationContext();
        this.deviceStore = deviceManager;
    }

    /**
     * 初始化蓝牙设备. <br/>
     * 1、移除已保存的蓝牙设备 <br/>
     * 2、获取已连接设备的电量信息 <br/>
     * 3、注册蓝牙广播监听器 <br/>
     */
    public void initBluetooth() {
        BaseDeviceHelper.enabled = true;
        ArrayList<Device> bluetoothDeviceList;
        logDebug("BluetoothHelper", "initBluetooth: ");
        //移除已经连接的蓝牙设备， 如果没有设备，则本次什么事情也不会发生
        boolean removeDevice = true;
        // Repeats until a pass finds no entry of the five Bluetooth types, and each pass removes
        // all five types. For example, a store holding one type-61 entry is cleared on the first
        // pass, and the second pass finds nothing and ends the loop. Null entries are skipped, and
        // a null or empty list ends the loop at once.
        while(removeDevice) {
            List<Device> devices = deviceStore.getDevices();
            List<Integer> bluetoothDeviceType = Arrays.asList(80, 70, 60, 61, 62);
            removeDevice = false;
            if (devices != null && devices.size() > 0) {
                for (Device device : devices) {
                    if (device == null) {
                        continue;
                    }
                    int type = device.getType();
                    if (bluetoothDeviceType.contains(type)) {
                        removeDevice = true;
                        break;
                    }
                }
            }
            if (removeDevice) {
                logDebug("BluetoothHelper", "initBluetooth: removeDevice");
                deviceStore.removeDevicesByType(80);
                deviceStore.removeDevicesByType(70);
                deviceStore.removeDevicesByType(60);
                deviceStore.removeDevicesByType(61);
                deviceStore.removeDevicesByType(62);
            }
        }

        // 查询当前连接的蓝牙设备
        BluetoothHeadsetManager bluetoothHeadsetManager = BluetoothHeadsetManager.getInstance(context);
        Context appContext = context;
        bluetoothDeviceList = new ArrayList<>();
        // getDefaultAdapter returns null on hardware without Bluetooth; invoking the reflected
        // method on null then throws, which the catch below turns into an empty result.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices;
        try {
            // The reflected Method is cached in a static field of BluetoothUtils, so the lookup
            // runs once, but setAccessible is still called on every pass. Any failure, including a
            // missing hidden method, is logged and leaves bondedDevices null.
            if (BluetoothUtils.getConnectionStateMethod == null) {
                BluetoothUtils.getConnectionStateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            }
            BluetoothUtils.getConnectionStateMethod.setAccessible(true);
            // 2: 已连接
            if (((Integer) BluetoothUtils.getConnectionStateMethod.invoke(defaultAdapter)).intValue() == 2) {
                // Bonded is not the same as connected; the loop below checks each bonded device
                // with isConnected before it adds anything.
                bondedDevices = defaultAdapter.getBondedDevices();
            } else {
                logDebug("BluetoothUtils", "No Connected Bluetooth Devices Found");
                bondedDevices = null;
            }
        } catch (Exception e) {
            logError("BluetoothUtils", "getBluetoothDevice failed");
            bondedDevices = null;
        }
        // With no bonded set the lookup below is skipped, but the view update and the receiver
        // registration further down still run.
        if (bondedDevices != null && bondedDevices.size() != 0) {
            // 获取当前活动设备
            try {
                // Looks up the headset's active device so its entries can be marked. The methods
                // are cached on the BluetoothHeadsetManager instance, in the same way as the
                // adapter method above.
                if (bluetoothHeadsetManager.getActiveDeviceMethod == null) {
                    bluetoothHeadsetManager.getActiveDeviceMethod = BluetoothHeadset.class.getDeclaredMethod("getActiveDevice");
                }
                bluetoothHeadsetManager.getActiveDeviceMethod.setAccessible(true);
                BluetoothHeadset bluetoothHeadset = bluetoothHeadsetManager.mHeadset;
                if (bluetoothHeadset != null) {
                    bluetoothHeadsetManager.mConnectedDevice =
                            (BluetoothDevice) bluetoothHeadsetManager.getActiveDeviceMethod.invoke(bluetoothHeadset);
                } else {
                    // With no headset proxy yet, a proxy is requested, and mConnectedDevice keeps
                    // whatever value it already held for this pass.
                    bluetoothHeadsetManager.initProfileProxy(appContext);
                }
                if (bluetoothHeadsetManager.mConnectedDevice != null) {
                    logDebug("BluetoothManager", "bluetoothDeviceActive name:"
                            + bluetoothHeadsetManager.mConnectedDevice.getName());
                }
            } catch (Exception e) {
                LogHelper.logError("getActiveDevice exception:", e, "BluetoothManager");
            }
            // Each device has its own try block, so a device whose reflective calls fail is logged
            // and skipped without stopping the others.
            for (BluetoothDevice device : bondedDevices) {
                try {
                    if (bluetoothHeadsetManager.getBatteryLevelMethod == null) {
                        bluetoothHeadsetManager.getBatteryLevelMethod = BluetoothDevice.class.getDeclaredMethod("getBatteryLevel");
                    }
                    bluetoothHeadsetManager.getBatteryLevelMethod.setAccessible(true);
                    if (bluetoothHeadsetManager.isConnectedMethod == null) {
                        bluetoothHeadsetManager.isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    }
                    bluetoothHeadsetManager.isConnectedMethod.setAccessible(true);
                    // The connection flag and the overall level are read for every bonded device,
                    // before the showable filters below.
                    boolean isConnected = (Boolean) bluetoothHeadsetManager.isConnectedMethod.invoke(device);
                    int power = (Integer) bluetoothHeadsetManager.getBatteryLevelMethod.invoke(device);
                    // Only devices that pass both BluetoothHeadsetManager filters have their
                    // metadata read or get entries.
                    if (bluetoothHeadsetManager.isTwsShowable(appContext, device)
                            && bluetoothHeadsetManager.isPencilShowable(device)) {
                        boolean isTws = DeviceUtil.isEarphoneDevice(device);
                        if (bluetoothHeadsetManager.getMetadataMethod == null) {
                            bluetoothHeadsetManager.getMetadataMethod =
                                    BluetoothDevice.class.getDeclaredMethod("getMetadata", int.class);
                        }
                        bluetoothHeadsetManager.getMetadataMethod.setAccessible(true);
                        // 元数据: 10 左耳电量, 11 右耳电量, 12 耳机盒电量, 19 充电状态
                        byte[] leftData = (byte[]) bluetoothHeadsetManager.getMetadataMethod.invoke(device, 10);
                        byte[] rightData = (byte[]) bluetoothHeadsetManager.getMetadataMethod.invoke(device, 11);
                        byte[] boxData = (byte[]) bluetoothHeadsetManager.getMetadataMethod.invoke(device, 12);
                        byte[] chargeData = (byte[]) bluetoothHeadsetManager.getMetadataMethod.invoke(device, 19);
                        // The four metadata arrays are converted with DeviceUtil.bytesToInt; the
                        // whole-device check below compares each converted part level against -1.
                        int leftBatteryPower = DeviceUtil.bytesToInt(leftData);
                        int rightBatteryPower = DeviceUtil.bytesToInt(rightData);
                        int boxBatteryPower = DeviceUtil.bytesToInt(boxData);
                        int chargeStatus = DeviceUtil.bytesToInt(chargeData);
                        String mac = device.getAddress();
                        // The alias from ReflectionUtil wins; the plain name is used only when the
                        // alias is null or empty.
                        String deviceName = ReflectionUtil.getDeviceAlias(device);
                        if (TextUtils.isEmpty(deviceName)) {
                            deviceName = device.getName();
                        }
                        logDebug("BluetoothManager", "device name from interface:" + deviceName
                                + ",power:" + power
                                + ",leftBatteryPower:" + leftBatteryPower
                                + ",rightBatteryPower:" + rightBatteryPower
                                + ",boxBatteryPower:" + boxBatteryPower
                                + ",chargeStatus:" + chargeStatus
                                + ",isActive:" + (BluetoothHeadsetManager.isSameDevice(device,
                                bluetoothHeadsetManager.mConnectedDevice) ? 9 : 0));
                        // Each part level above 0 on a connected device becomes its own entry
                        // under the same MAC. For example, left 80, right 0 and case -1 give one
                        // type-60 entry at 80 and no whole-device entry, because right is 0 rather
                        // than -1. The last argument is 9 when the device matches the active
                        // headset device and 0 otherwise.
                        if (leftBatteryPower > 0 && isConnected) {
                            bluetoothDeviceList.add(BluetoothHeadsetManager.createDevice(mac, deviceName,
                                    leftBatteryPower, 60, chargeStatus,
                                    BluetoothHeadsetManager.isSameDevice(device, bluetoothHeadsetManager.mConnectedDevice) ? 9 : 0));
                        }
                        if (rightBatteryPower > 0 && isConnected) {
                            bluetoothDeviceList.add(BluetoothHeadsetManager.createDevice(mac, deviceName,
                                    rightBatteryPower, 61, chargeStatus,
                                    BluetoothHeadsetManager.isSameDevice(device, bluetoothHeadsetManager.mConnectedDevice) ? 9 : 0));
                        }
                        if (boxBatteryPower > 0 && isConnected) {
                            bluetoothDeviceList.add(BluetoothHeadsetManager.createDevice(mac, deviceName,
                                    boxBatteryPower, 62, chargeStatus,
                                    BluetoothHeadsetManager.isSameDevice(device, bluetoothHeadsetManager.mConnectedDevice) ? 9 : 0));
                        }
                        // A whole-device entry is made only when all three parts are exactly -1.
                        // For example, parts -1/-1/-1 with an overall level of 50 on an earphone
                        // give one type-70 entry at 50.
                        if (leftBatteryPower == -1 && rightBatteryPower == -1 && boxBatteryPower == -1
                                && power > 0 && isConnected) {
                            bluetoothDeviceList.add(BluetoothHeadsetManager.createDevice(mac, deviceName,
                                    power, isTws ? 70 : 80, chargeStatus,
                                    BluetoothHeadsetManager.isSameDevice(device, bluetoothHeadsetManager.mConnectedDevice) ? 9 : 0));
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logError(e, DevicePowerUtils.newStringBuilder("has exception: "), "BluetoothManager");
                }
            }
        }

        logDebug("BluetoothHelper", "bluetoothDeviceList: " + bluetoothDeviceList);
        // addDevices runs only for a non-empty list, but the view is told to update in any case,
        // because the clearing step may already have changed the store.
        if (bluetoothDeviceList.size() > 0) {
            deviceStore.addDevices(bluetoothDeviceList);
        }
        sendUpdateViewMessage();

        // 注册广播监听器类，监听蓝牙电量改变通知，并在需要的时候将设备移除
        try {
            // The filter lists exactly the three actions that onReceive handles. A registration
            // failure is only logged, and the entries added above then stay without further
            // broadcast updates.
            if (receiver == null) {
                receiver = new BluetoothReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED");
            filter.addAction("android.bluetooth.device.action.SPEC_BATTERY_LEVEL_CHANGED");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            BroadcastReceiverCompat.registerReceiverCompat(context, receiver, filter);
        } catch (Exception e) {
            logError("BluetoothHelper", "registerBroadcast failed");
        }
        logDebug("BluetoothHelper", "onActive: ");
    }

    /**
     * 反初始化<br/>
     * 反注册广播监听器
     */
    public final void unregisterReceiver() {
        // Does nothing when the context or the receiver is null. The receiver is cleared only
        // after unregistering succeeds, so a later initBluetooth builds a new one.
        try {
            if (context != null && receiver != null) {
                BroadcastReceiverCompat.unregisterReceiverCompat(context, receiver);
                receiver = null;
            }
        } catch (Exception e) {
            logError("BluetoothHelper", "unRegisterBroadcast failed");
        }
    }


    /**
     * Inner class, so it uses the helper's deviceStore and sendUpdateViewMessage; the handle
     * methods use the helper's application context, not the context passed to onReceive.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        /**
         * 扩展协议电量信息处理（左耳、右耳、耳机盒）
         */
        @SuppressLint("MissingPermission")
        public final void handleSpecBatteryLevel(BluetoothDevice bluetoothDevice, int power, int leftBatteryPower, int rightBatteryPower, int boxBatteryPower, int chargeStatus, boolean isActiveBattery) {
            if (bluetoothDevice == null) {
                return;
            }
            String mac = bluetoothDevice.getAddress();
            String deviceName = bluetoothDevice.getName();

            // A device rejected by either showable filter is ignored, and its existing entries are
            // left as they are.
            if (!BluetoothHeadsetManager.getInstance(context).isTwsShowable(context, bluetoothDevice)) {
                logDebug("BluetoothHelper", "tws device is not allowed to show");
                return;
            }
            if (!BluetoothHeadsetManager.getInstance(context).isPencilShowable(bluetoothDevice)) {
                logDebug("BluetoothHelper", "pencil device is not allowed to show");
                return;
            }
            // The alias is preferred over the plain name, as in initBluetooth.
            String ver2Name = ReflectionUtil.getDeviceAlias(bluetoothDevice);
            String showName = TextUtils.isEmpty(ver2Name) ? deviceName : ver2Name;

            logDebug("BluetoothHelper", "device name from broadcast: " + showName
                    + ",power:" + power
                    + ",leftBatteryPower:" + leftBatteryPower
                    + ",rightBatteryPower:" + rightBatteryPower
                    + ",boxBatteryPower:" + boxBatteryPower
                    + ",chargeStatus:" + chargeStatus
                    + ",isActive:" + (isActiveBattery ? 9 : 0));

            List<Device> devices = deviceStore.getDevices();
            boolean isTws = DeviceUtil.isEarphoneDevice(bluetoothDevice);
            for (Device device : devices) {
                // For entries under this MAC, a part whose new level is 0 or below has its entry
                // removed. The whole-device entry is removed as well, unless the broadcast carries
                // an overall level and no part levels.
                if (mac.equals(device.getMac())) {
                    //单独电量为0判断，如果其中一方为0，则移除此设备
                    if (leftBatteryPower <= 0) {
                        deviceStore.removeDevicesByTypeAndMac(60, mac);
                    }
                    if (rightBatteryPower <= 0) {
                        deviceStore.removeDevicesByTypeAndMac(61, mac);
                    }
                    if (boxBatteryPower <= 0) {
                        deviceStore.removeDevicesByTypeAndMac(62, mac);
                    }
                    // Example: left 70, right 65, case -1 and power 60 remove the type-62 entry
                    // and the whole-device entry, and the parts are re-added below. Parts all -1
                    // with power 40 remove the three part entries but keep the whole-device entry
                    // so it can be updated.
                    if (power != -1 && leftBatteryPower <= 0 && rightBatteryPower <= 0 && boxBatteryPower <= 0) {
                        continue;
                    }
                    deviceStore.removeDevicesByTypeAndMac(isTws ? 70
                            : 80, mac);
                } else {
                    // Part entries (60, 61, 62) belonging to other MACs are reset to priority 0
                    // when this broadcast has isActiveBattery set, while this device's entries
                    // below are created with 9.
                    int type = device.getType();
                    if (type == 60
                            || type == 61
                            || type == 62) {
                        if (isActiveBattery) {
                            device.setPriority(0);
                        }
                    }
                }
            }

            // Each part with a level above 0 is added or updated as its own type, named by alias
            // or by plain name.
            if (!(leftBatteryPower > 0)) {
            } else {
                deviceStore.addOrUpdateDevice(BluetoothHeadsetManager.createDevice(mac, TextUtils.isEmpty(ver2Name) ? deviceName : ver2Name, leftBatteryPower, 60, chargeStatus, isActiveBattery ? 9 : 0));
            }
            if (!(rightBatteryPower > 0)) {
            } else {
                deviceStore.addOrUpdateDevice(BluetoothHeadsetManager.createDevice(mac, TextUtils.isEmpty(ver2Name) ? deviceName : ver2Name, rightBatteryPower, 61, chargeStatus, isActiveBattery ? 9 : 0));
            }
            if (!(boxBatteryPower > 0)) {
            } else {
                deviceStore.addOrUpdateDevice(BluetoothHeadsetManager.createDevice(mac, TextUtils.isEmpty(ver2Name) ? deviceName : ver2Name, boxBatteryPower,
                        62, chargeStatus, isActiveBattery ? 9 : 0));
            }
            // 无左右耳及耳机盒电量时，按整体电量添加
            if (leftBatteryPower > 0 || rightBatteryPower > 0 || boxBatteryPower > 0) {
            } else {
                // Unlike initBluetooth, which needs all three parts to be exactly -1, here any
                // part value of 0 or below counts as absent. The whole-device entry still needs an
                // overall level above 0.
                if (!(power > 0)) {
                } else {
                    deviceStore.addOrUpdateDevice(BluetoothHeadsetManager.createDevice(
                            mac, TextUtils.isEmpty(ver2Name) ? deviceName : ver2Name, power,
                            isTws ? 70 : 80,
                            chargeStatus, isActiveBattery ? 9 : 0));
                }
            }
            // A single view update is sent after all removals and additions for this broadcast.
            sendUpdateViewMessage();
        }

        /**
         * 普通电量信息处理
         */
        @SuppressLint("MissingPermission")
        public final void handleBatteryLevel(BluetoothDevice bluetoothDevice, boolean isConnected, int power) {
            if (bluetoothDevice == null) {
                return;
            }

            String mac = bluetoothDevice.getAddress();
            String deviceName = bluetoothDevice.getName();
            String alias = ReflectionUtil.getDeviceAlias(bluetoothDevice);
            String deviceNameFinal = TextUtils.isEmpty(alias) ? deviceName : alias;
            if (!BluetoothHeadsetManager.getInstance(context).isTwsShowable(context, bluetoothDevice)) {
                logDebug("BluetoothHelper", "device is not allowed to show");
                return;
            }
            if (!BluetoothHeadsetManager.getInstance(context).isPencilShowable(bluetoothDevice)) {
                logDebug("BluetoothHelper", "pencil device is not allowed to show");
                return;
            }
            logDebug("BluetoothHelper", "isConnected: " + isConnected
                    + ",deviceName: " + deviceName
                    + ",power:" + power);
            // Placeholder that becomes the matching stored entry; if no entry has this MAC, it
            // stays a fresh Device and is filled in below.
            Device deviceInfo = new Device();
            for (Device device : deviceStore.getDevices()) {
                if (mac.equals(device.getMac())) {
                    // A disconnected device or a missing level (-1) removes the entry. Otherwise
                    // only a changed level is written, together with its mode: for example, 15
                    // gives mode 2 and 16 gives mode 1.
                    if (!isConnected || power == -1) {
                        deviceStore.removeDevice(device);
                        sendUpdateViewMessage();
                    } else if (power != device.getPower()) {
                        device.setPower(power);
                        // 电量不高于15时使用低电量模式
                        device.setMode(power <= 15 ?
                                2 : 1);
                        sendUpdateViewMessage();
                    }
                    // get which device equals to current mac;
                    deviceInfo = device;
                }
            }
            // A matching entry that was just removed also fails this contains check. In that case
            // isConnected && power != -1 is false, so only a MAC with no stored entry leads to a
            // new one.
            if (!deviceStore.getDevices().contains(deviceInfo)) {
                if (isConnected && power != -1) {
                    deviceInfo.setMac(mac);
                    deviceInfo.setName(deviceNameFinal);
                    // New entries here are always whole-device types (70 or 80), start as not
                    // charging and follow the same mode rule as above.
                    deviceInfo.setType(DeviceUtil.isEarphoneDevice(bluetoothDevice) ?
                            70 : 80);
                    deviceInfo.setPower(power);
                    deviceInfo.setMode(power <= 15 ? 2 :
                            1);
                    deviceInfo.setCharging(false);
                    deviceStore.addDevice(deviceInfo);
                    sendUpdateViewMessage();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            logDebug("BluetoothHelper", "onReceive: intent->" + action);
            if (TextUtils.equals(action, "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")) {
                try {
                    //已连接说明：如果为true则说明耳机已经连接，false则未连接
                    boolean isConnected = intent.getBooleanExtra("android.bluetooth.device.extra.ACTIVE_BATTERY_FLAG", false);
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    //power==-1说明无电量信息
                    int power = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
                    // Nothing is changed by this broadcast for devices where
                    // ReflectionUtil.hasThirdBatteryLevel is true.
                    if (ReflectionUtil.hasThirdBatteryLevel(bluetoothDevice)) {
                        return;
                    }
                    // isConnected comes from the active-battery flag extra and defaults to false,
                    // so a broadcast without that extra removes the device's entry.
                    handleBatteryLevel(bluetoothDevice, isConnected, power);
                } catch (Exception e) {
                    LogHelper.logError(e, DevicePowerUtils.newStringBuilder("battery level changed exception: "), "BluetoothHelper");
                }
            } else if (TextUtils.equals(action, "android.bluetooth.device.action.SPEC_BATTERY_LEVEL_CHANGED")) {
                // 扩展协议，通知设备电量信息的到达
                try {
                    BluetoothDevice bluetoothDevice;
                    // 设备电量
                    int power;
                    // 左耳电量
                    int leftBatteryPower;
                    // 右耳电量
                    int rightBatteryPower;
                    // 耳机盒电量
                    int boxBatteryPower;
                    // 充电状态
                    int chargeStatus;
                    // 是否为活动设备
                    boolean isActiveBattery;
                    // Each missing level extra defaults to -1, and a missing active flag to false;
                    // handleSpecBatteryLevel treats -1 as no level for that part.
                    bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    power = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
                    leftBatteryPower = intent.getIntExtra("leftBattery", -1);
                    rightBatteryPower = intent.getIntExtra("rightBattery", -1);
                    boxBatteryPower = intent.getIntExtra("caseBattery", -1);
                    chargeStatus = intent.getIntExtra("chargeStatus", -1);
                    isActiveBattery = intent.getBooleanExtra("isActiveBattery", false);
                    handleSpecBatteryLevel(bluetoothDevice, power, leftBatteryPower, rightBatteryPower, boxBatteryPower, chargeStatus, isActiveBattery);
                } catch (Exception e) {
                    LogHelper.logError(e, DevicePowerUtils.newStringBuilder("spec battery level changed exception: "), "BluetoothHelper");
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing state extra defaults to STATE_OFF, so it clears all Bluetooth entries
                // just as a real switch-off does.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                LogHelper.logDebug("onReceive bluetoothState: ", bluetoothState, "BluetoothHelper");
                switch (bluetoothState) {
                    // Turning Bluetooth on only logs; entries come back through later battery
                    // broadcasts or another initBluetooth call.
                    case BluetoothAdapter.STATE_ON:
                        logDebug("BluetoothHelper", "bluetooth is state on");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // 蓝牙关闭时移除所有蓝牙设备
                        logDebug("BluetoothHelper", "bluetooth is state off");
                        deviceStore.removeDevicesByType(80);
                        deviceStore.removeDevicesByType(70);
                        deviceStore.removeDevicesByType(60);
                        deviceStore.removeDevicesByType(61);
                        deviceStore.removeDevicesByType(62);
                        sendUpdateViewMessage();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
