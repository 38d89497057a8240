/*
 * Holds the state of one device, made of identity fields (id, type, name, mac) and status fields
 * (connection, charging, power, mode, image id, priority), and moves it between components either
 * by Java serialization or through an Android Parcel. writeToParcel and the Parcel constructor
 * work as a pair that must keep the same field order, and CREATOR is how Parcel reaches that
 * constructor. equals(Device) matches on identity only, while setDeviceValue copies every field,
 * so a stored instance can be refreshed in place from a newer one.
 */
package com.vivo.devicepower.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import app.device.DevicePowerUtils;

public class Device implements Serializable, Parcelable {

    private static final String TAG = "Device";

    private int id;
    private int type;
    private String name;
    private boolean isConnected;
    private boolean isCharging;
    private int power;
    private int mode;
    private int deviceImageId;
    private String mac;
    private int priority;

    public Device() {
    }

    /**
     * Takes a Device rather than Object, so it is an overload, picked only when the argument's
     * static type is Device. Status fields are ignored: two records with the same id, type, name
     * and mac but different power still match. TextUtils.equals treats two null names or macs as
     * equal, and a null argument is logged and returns false.
     */
    public boolean equals(Device otherDevice) {
        if (otherDevice == null) {
            DevicePowerUtils.logError(TAG, "equals device is null");
            return false;
        }
        return id == otherDevice.getId()
                && type == otherDevice.getType()
                && TextUtils.equals(name, otherDevice.getName())
                && TextUtils.equals(mac, otherDevice.getMac());
    }

    public int getDeviceImageId() {
        return deviceImageId;
    }

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setDeviceImageId(int deviceImageId) {
        this.deviceImageId = deviceImageId;
    }

    /**
     * Copies all ten fields, so afterwards this object matches otherDevice in every field; a null
     * argument is logged and leaves this object unchanged.
     */
    public void setDeviceValue(Device otherDevice) {
        if (otherDevice == null) {
            DevicePowerUtils.logError(TAG, "set device value device is null");
            return;
        }
        this.id = otherDevice.getId();
        this.type = otherDevice.getType();
        this.name = otherDevice.getName();
        this.isConnected = otherDevice.isConnected();
        this.isCharging = otherDevice.isCharging();
        this.power = otherDevice.getPower();
        this.mode = otherDevice.getMode();
        this.deviceImageId = otherDevice.getDeviceImageId();
        this.mac = otherDevice.getMac();
        this.priority = otherDevice.getPriority();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * mac is not included in the text.
     */
    @Override
    public String toString() {
        return "Device{"
                + "id=" + id
                + ", type=" + type
                + ", name='" + name + '\''
                + ", isConnected=" + isConnected
                + ", isCharging=" + isCharging
                + ", power=" + power
                + ", mode=" + mode
                + ", deviceImageId=" + deviceImageId + '\''
                + ", priority=" + priority + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the format that Device(Parcel) reads back, so adding, removing or
     * reordering a field means changing both together. Each boolean is written as a single byte, 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(type);
        out.writeString(name);
        out.writeByte((byte) (isConnected ? 1 : 0));
        out.writeByte((byte) (isCharging ? 1 : 0));
        out.writeInt(power);
        out.writeInt(mode);
        out.writeInt(deviceImageId);
        out.writeString(mac);
        out.writeInt(priority);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote, and any nonzero byte counts as true.
     */
    public Device(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        isConnected = in.readByte() != 0;
        isCharging = in.readByte() != 0;
        power = in.readInt();
        mode = in.readInt();
        deviceImageId = in.readInt();
        mac = in.readString();
        priority = in.readInt();
    }
}
