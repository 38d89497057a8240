/*
 * Keeps the single shared list of known devices, ordered by DeviceUtil.DeviceComparator. Mutating
 * methods take the static LOCK, change the copy-on-write list and mostly re-sort it afterward, so
 * writers run one at a time while readers iterate a consistent snapshot. Entries are matched
 * through DeviceUtil.indexOfDevice, through type and MAC, or through equals, depending on the
 * method.
 */
package devices;

import android.text.TextUtils;

import com.vivo.devicepower.model.Device;

import app.device.DevicePowerUtils;
import app.device.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {
    public static final Object LOCK;
    public static volatile DeviceManager instance;
    /**
     * Changed only while holding LOCK; copy-on-write lets holders of getDevices iterate without
     * the lock.
     */
    public final CopyOnWriteArrayList<Device> devices;

    static {
        LOCK = new Object();
    }

    public DeviceManager() {
        this.devices = new CopyOnWriteArrayList<>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the whole list with no validity or duplicate check, unlike addDevice.
     */
    public void addDevices(List<Device> list) {
        synchronized (LOCK) {
            this.devices.addAll(list);
            sortDevices(this.devices);
        }
    }

    public void addDevice(Device device) {
        synchronized (LOCK) {
            DevicePowerUtils.logDebug("DeviceManager", "addDevice: " + device.getName() + ",deviceType:" + device.getType());
            // Adds only a device that has a name, a positive type and no match already present;
            // any other call changes nothing beyond the log line above.
            if (device.getName() != null && device.getType() > 0 && DeviceUtil.indexOfDevice(this.devices, device) == -1) {
                this.devices.add(device);
                sortDevices(this.devices);
                DevicePowerUtils.logDebug("DeviceManager", "addDevice: success");
            }
        }
    }

    public void addOrUpdateDevice(Device device) {
        synchronized (LOCK) {
            if (device != null && device.getType() > 0 && device.getName() != null) {
                DevicePowerUtils.logDebug("DeviceManager", "addDeviceOrUpdate: " + device.getName() + ",deviceType:" + device.getType());
                int index = DeviceUtil.indexOfDevice(this.devices, device);
                if (index == -1) {
                    this.devices.add(device);
                    DevicePowerUtils.logDebug("DeviceManager", "addDeviceOrUpdate: success");
                } else {
                    // getDevice takes LOCK again, which works because Java monitors are reentrant.
                    // The existing entry is updated in place, so any caller holding it sees the
                    // new values.
                    Device existing = getDevice(index);
                    if (existing != null) {
                        existing.setDeviceValue(device);
                    }
                }
                sortDevices(this.devices);
                return;
            }
            DevicePowerUtils.logWarnDevicePower("DeviceManager", "add device  or update invalid for return");
        }
    }

    /**
     * Keeps only the entry at index 0, the first in sorted order; one entry needs no re-sort.
     */
    public void trimToFirstDevice() {
        synchronized (LOCK) {
            if (this.devices.size() > 1) {
                Device first = this.devices.get(0);
                this.devices.clear();
                this.devices.add(first);
            }
        }
    }

    public Device getDevice(int index) {
        synchronized (LOCK) {
            if (this.devices.size() > index) {
                return this.devices.get(index);
            }
            return null;
        }
    }

    public List<Device> getDevices() {
        List<Device> list;
        synchronized (LOCK) {
            // Returns the live list, not a copy; later changes reach the caller, while an
            // iteration already under way keeps its snapshot.
            list = this.devices;
        }
        return list;
    }

    public void removeDevice(Device device) {
        synchronized (LOCK) {
            if (device == null) {
                return;
            }
            if (DeviceUtil.indexOfDevice(this.devices, device) != -1) {
                // Removes every element equal to the device, so duplicates are removed as well.
                this.devices.removeIf(device::equals);
                sortDevices(this.devices);
                DevicePowerUtils.logDebug("DeviceManager", "removeDevice: " + device.getName() + ",deviceType:" + device.getType());
            }
        }
    }

    public void removeDevicesByTypeAndMac(int type, String mac) {
        synchronized (LOCK) {
            List<Device> list = this.devices;
            ArrayList indexes = new ArrayList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Device device = list.get(i);
                    if (device != null && device.getType() == type && TextUtils.equals(device.getMac(), mac)) {
                        indexes.add(Integer.valueOf(i));
                    }
                }
            }
            if (indexes.size() > 0) {
                // Indexes were collected in ascending order, so removal runs backwards: for
                // matches at 1 and 3, removing 3 first keeps index 1 pointing at the right
                // element.
                for (int size = indexes.size() - 1; size >= 0; size--) {
                    // intValue() selects remove(int index); passing the Integer itself would call
                    // remove(Object) instead.
                    this.devices.remove(((Integer) indexes.get(size)).intValue());
                }
            }
            sortDevices(this.devices);
        }
    }

    public void removeDevicesByType(int type) {
        synchronized (LOCK) {
            ArrayList<Integer> indexes = (ArrayList<Integer>) DeviceUtil.indexesOfType(this.devices, type);
            if (indexes.size() > 0) {
                for (int size = indexes.size() - 1; size >= 0; size--) {
                    this.devices.remove(indexes.get(size).intValue());
                }
            }
            sortDevices(this.devices);
        }
    }

    public final void sortDevices(List<Device> list) {
        try {
            Collections.sort(list, new DeviceUtil.DeviceComparator());
        } catch (Exception e) {
            DevicePowerUtils.logError("DeviceManager", "sortDeviceList: failed");
        }
    }
}
