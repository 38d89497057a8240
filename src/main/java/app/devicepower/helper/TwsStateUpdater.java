/*
 * Runnable that applies one earbud status snapshot (left, right and case power plus a charging
 * bitmask) to the three Device objects held on the parent's helper, then publishes them to the
 * helper's repository and asks for a view update. It first resolves a headset name from bonded
 * Bluetooth devices through the headset manager's service. It then reconciles each part with the
 * first stored entry of its type (50 left, 51 right, 52 case) and sets name, power, mode and
 * charging. Finally it adds or removes each part. The helper's three Device objects are shared
 * state that is reused across runs and created lazily on first use.
 */
package app.devicepower.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.vivo.devicepower.model.Device;

import java.util.Set;

import app.device.BluetoothUtils;
import app.device.DeviceUtil;
import app.device.DevicePowerUtils;
import app.device.ReflectionUtil;
import devices.BluetoothHeadsetManager;
import device.tws.IVivoTws;

public final class TwsStateUpdater implements Runnable {
    /**
     * Callback whose helper field holds the Device objects and repository this task updates.
     */
    public final TwsHelper.TwsCallback parent;
    /**
     * Power values for each part; -1 makes run remove that part's stored entries instead of
     * publishing it.
     */
    public final int leftPower;
    public final int rightPower;
    public final int boxPower;
    public final int chargingState;

    public TwsStateUpdater(TwsHelper.TwsCallback parent, int leftPower, int rightPower, int boxPower, int chargingState) {
        this.parent = parent;
        this.leftPower = leftPower;
        this.rightPower = rightPower;
        this.boxPower = boxPower;
        this.chargingState = chargingState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TwsHelper helper = parent.helper;
        // The Device objects persist on the helper, so later runs update the same instances
        // instead of creating new ones.
        if (helper.leftEarBud == null) {
            helper.leftEarBud = new Device();
        }
        if (helper.rightEarBud == null) {
            helper.rightEarBud = new Device();
        }
        if (helper.boxDevice == null) {
            helper.boxDevice = new Device();
        }
        IVivoTws twsService = BluetoothHeadsetManager.getInstance(helper.context).mTwsService;
        // Stays empty when the service is missing or no bonded device qualifies, which leads to
        // the fallback name below and then to removal of all three parts.
        String deviceName = "";
        if (twsService == null) {
            DevicePowerUtils.logDebug("BluetoothManager", "getTwsName: mTwsService is null");
        } else {
            // 从已配对设备中查找耳机名称，优先取从耳机获取信息的设备
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
                if (bondedDevices != null && bondedDevices.size() > 0) {
                    for (BluetoothDevice bondedDevice : bondedDevices) {
                        try {
                            // The reflected isConnected method is looked up once and cached in a
                            // static field shared through BluetoothUtils.
                            if (BluetoothUtils.isConnectedMethod == null) {
                                BluetoothUtils.isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                            }
                            BluetoothUtils.isConnectedMethod.setAccessible(true);
                            boolean connected = (Boolean) BluetoothUtils.isConnectedMethod.invoke(bondedDevice);
                            // Two notions of connection are checked: the reflected flag from the
                            // Bluetooth stack, and whether the headset service reports the device
                            // connected.
                            boolean infoFromEarBud = twsService.isDeviceConnected(bondedDevice);
                            DevicePowerUtils.logDebug("BluetoothUtils", "isConnected\uff1a" + connected + ",isGetInfoFromEarBud:" + infoFromEarBud);
                            // A TWS earphone that the service reports connected wins outright: its
                            // alias, or its name when the alias is empty, is taken and the scan
                            // stops.
                            if (infoFromEarBud && BluetoothUtils.isTwsEarphone(bondedDevice)) {
                                String alias = ReflectionUtil.getDeviceAlias(bondedDevice);
                                String name = bondedDevice.getName();
                                DevicePowerUtils.logDebug("BluetoothUtils", "bondedDevice.getName(): " + name + ",alias:" + alias);
                                if (TextUtils.isEmpty(alias)) {
                                    deviceName = name;
                                    break;
                                }
                                deviceName = alias;
                                break;
                            }
                            // A TWS earphone that is only connected at the Bluetooth level gives a
                            // provisional name, but the scan goes on, so a later such device
                            // overwrites it and a later service-connected one replaces it and
                            // stops the scan.
                            if (BluetoothUtils.isTwsEarphone(bondedDevice) && connected) {
                                String alias = ReflectionUtil.getDeviceAlias(bondedDevice);
                                String name = bondedDevice.getName();
                                DevicePowerUtils.logDebug("BluetoothUtils", "bondedDevice.get temp Name: " + name + ",alias:" + alias);
                                if (TextUtils.isEmpty(alias)) {
                                    deviceName = name;
                                    continue;
                                }
                                deviceName = alias;
                            }
                        } catch (Exception e) {
                            // A failure on one device is logged and the scan moves on to the next
                            // bonded device.
                            DevicePowerUtils.logError("BluetoothUtils", "getConnectedBtDevice failed");
                        }
                    }
                }
            }
        }
        DevicePowerUtils.logDebug("VivoTwsHelper", "deviceName->" + deviceName);
        // Reconcile with the stored left entry: keep it when its name matches the resolved name,
        // otherwise drop it and reset this object's type and id; for example, a stored entry
        // carrying a different headset name is removed.
        int leftIndex = DeviceUtil.indexOfFirstType(helper.repository.getDevices(), 50);
        androidx.appcompat.app.LogHelper.logDebug("init: leftEarIndex->", leftIndex, "VivoTwsHelper");
        if (leftIndex != -1) {
            Device device = helper.repository.getDevice(leftIndex);
            if (device != null && TextUtils.equals(device.getName(), deviceName)) {
                helper.leftEarBud.setDeviceValue(device);
            } else {
                helper.repository.removeDevice(device);
                helper.leftEarBud.setType(50);
                helper.leftEarBud.setId(4);
            }
        } else {
            helper.leftEarBud.setType(50);
            helper.leftEarBud.setId(4);
        }
        // Same reconciliation for the right bud, which gets id 5 when reset.
        int rightIndex = DeviceUtil.indexOfFirstType(helper.repository.getDevices(), 51);
        androidx.appcompat.app.LogHelper.logDebug("init: rightEarIndex->", rightIndex, "VivoTwsHelper");
        if (rightIndex != -1) {
            Device device = helper.repository.getDevice(rightIndex);
            if (device != null && TextUtils.equals(device.getName(), deviceName)) {
                helper.rightEarBud.setDeviceValue(device);
            } else {
                helper.repository.removeDevice(device);
                helper.rightEarBud.setType(51);
                helper.rightEarBud.setId(5);
            }
        } else {
            helper.rightEarBud.setType(51);
            helper.rightEarBud.setId(5);
        }
        // Same reconciliation for the case, which gets id 6 when reset.
        int boxIndex = DeviceUtil.indexOfFirstType(helper.repository.getDevices(), 52);
        androidx.appcompat.app.LogHelper.logDebug("init: boxIndex->", boxIndex, "VivoTwsHelper");
        if (boxIndex != -1) {
            Device device = helper.repository.getDevice(boxIndex);
            if (device != null && TextUtils.equals(device.getName(), deviceName)) {
                helper.boxDevice.setDeviceValue(device);
            } else {
                helper.repository.removeDevice(device);
                helper.boxDevice.setType(52);
                helper.boxDevice.setId(6);
            }
        } else {
            helper.boxDevice.setType(52);
            helper.boxDevice.setId(6);
        }
        // The fallback name set here also marks the parts as unpublishable in the checks at the
        // end.
        if (!TextUtils.isEmpty(deviceName)) {
            helper.leftEarBud.setName(deviceName);
            helper.rightEarBud.setName(deviceName);
            helper.boxDevice.setName(deviceName);
        } else {
            helper.leftEarBud.setName("vivo TWS");
            helper.rightEarBud.setName("vivo TWS");
            helper.boxDevice.setName("vivo TWS");
        }
        // Mode is 1 above 15 and 2 at or below it, so power 16 gives mode 1 and power 15 gives
        // mode 2; the same threshold applies to all three parts.
        helper.leftEarBud.setPower(leftPower);
        if (leftPower > 15) {
            helper.leftEarBud.setMode(1);
        } else {
            helper.leftEarBud.setMode(2);
        }
        helper.rightEarBud.setPower(rightPower);
        if (rightPower > 15) {
            helper.rightEarBud.setMode(1);
        } else {
            helper.rightEarBud.setMode(2);
        }
        helper.boxDevice.setPower(boxPower);
        if (boxPower > 15) {
            helper.boxDevice.setMode(1);
        } else {
            helper.boxDevice.setMode(2);
        }
        // 充电状态：1 左耳，2 右耳，4 充电盒，可组合
        if (chargingState < 4) {
            // Values below 4 lack the case bit, so the case is not charging; bit 1 is the left bud
            // and bit 2 the right, so 3 marks both, and any other value here, including negatives,
            // clears both.
            helper.boxDevice.setCharging(false);
            if (chargingState == 1) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == ChargeState.LEFT");
                helper.leftEarBud.setCharging(true);
                helper.rightEarBud.setCharging(false);
            } else if (chargingState == 2) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == ChargeState.RIGHT");
                helper.leftEarBud.setCharging(false);
                helper.rightEarBud.setCharging(true);
            } else if (chargingState == 3) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == ChargeState.LEFT + ChargeState.RIGHT");
                helper.leftEarBud.setCharging(true);
                helper.rightEarBud.setCharging(true);
            } else {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == 0");
                helper.leftEarBud.setCharging(false);
                helper.rightEarBud.setCharging(false);
            }
        } else {
            // Values of 4 and above set the case charging; 5, 6 and 7 add the bud bits, so 6 means
            // right bud and case, while other values such as 4 or 8 clear both buds.
            helper.boxDevice.setCharging(true);
            if (chargingState == 5) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == ChargeState.LEFT + ChargeState.BOX");
                helper.leftEarBud.setCharging(true);
                helper.rightEarBud.setCharging(false);
            } else if (chargingState == 6) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: chargingState == ChargeState.RIGHT + ChargeState.BOX");
                helper.leftEarBud.setCharging(false);
                helper.rightEarBud.setCharging(true);
            } else if (chargingState == 7) {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: ChargeState.LEFT + ChargeState.RIGHT + ChargeState.BOX");
                helper.leftEarBud.setCharging(true);
                helper.rightEarBud.setCharging(true);
            } else {
                DevicePowerUtils.logDebug("VivoTwsHelper", "handleChargingState: ChargeState.BOX");
                helper.leftEarBud.setCharging(false);
                helper.rightEarBud.setCharging(false);
            }
        }
        // A part is published only when its power is not -1 and a real name was resolved;
        // otherwise every stored entry of its type is removed, so with no resolved name all three
        // parts disappear.
        if (leftPower != -1 && !TextUtils.equals(helper.leftEarBud.getName(), "vivo TWS")) {
            helper.repository.addOrUpdateDevice(helper.leftEarBud);
        } else {
            helper.repository.removeDevicesByType(50);
        }
        if (rightPower != -1 && !TextUtils.equals(helper.rightEarBud.getName(), "vivo TWS")) {
            helper.repository.addOrUpdateDevice(helper.rightEarBud);
        } else {
            helper.repository.removeDevicesByType(51);
        }
        if (boxPower != -1 && !TextUtils.equals(helper.boxDevice.getName(), "vivo TWS")) {
            DevicePowerUtils.logDebug("VivoTwsHelper", "handleEarBudState: addDevice");
            helper.repository.addOrUpdateDevice(helper.boxDevice);
        } else {
            DevicePowerUtils.logDebug("VivoTwsHelper", "handleEarBudState: removeDevice");
            helper.repository.removeDevicesByType(52);
        }
        // Runs after all repository changes so the view reflects the final state.
        helper.sendUpdateViewMessage();
    }
}
