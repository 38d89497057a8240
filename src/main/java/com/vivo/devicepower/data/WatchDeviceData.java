/*
 * Holds one watch's reported state: connection, name, MAC, product id, battery level, two
 * battery-state integers, and free and total storage. It is a plain bean with getters and setters
 * and no checks. @Keep stops code shrinking from removing or renaming it.
 */
package com.vivo.devicepower.data;

import androidx.annotation.Keep;
import androidx.appcompat.app.LogHelper;

@Keep
public class WatchDeviceData {
    /**
     * batterState and batteryState are separate fields with their own accessors. Setting one never
     * changes the other, and toString prints both.
     */
    private int batterState;
    private int battery;
    private int batteryState;
    private boolean connected;
    private String deviceName;
    private long freeStorage;
    private String mac;
    private int productId;
    private long totalStorage;

    public int getBatterState() {
        return this.batterState;
    }

    public int getBattery() {
        return this.battery;
    }

    public int getBatteryState() {
        return this.batteryState;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public long getFreeStorage() {
        return this.freeStorage;
    }

    public String getMac() {
        return this.mac;
    }

    public int getProductId() {
        return this.productId;
    }

    public long getTotalStorage() {
        return this.totalStorage;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setBatterState(int batterState) {
        this.batterState = batterState;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Overloaded with the long version below. An int argument binds here by exact match and is
     * widened to long, so values beyond the int range must go through the long setter.
     */
    public void setFreeStorage(int freeStorage) {
        this.freeStorage = freeStorage;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setTotalStorage(long totalStorage) {
        this.totalStorage = totalStorage;
    }

    /**
     * Lists connection, name, product id, battery, storage and both state fields, separated by
     * semicolons. The MAC is not included.
     */
    @Override
    public String toString() {
        StringBuilder builder = LogHelper.concat("WatchDeviceData{", "isConnected =");
        builder.append(this.connected);
        builder.append(';');
        builder.append("deviceName=");
        LogHelper.appendPair(builder, this.deviceName, ';', "productId=");
        builder.append(this.productId);
        builder.append(';');
        builder.append("battery=");
        builder.append(this.battery);
        builder.append(';');
        builder.append("freeStorage=");
        builder.append(this.freeStorage);
        builder.append(';');
        builder.append("totalStorage=");
        builder.append(this.totalStorage);
        builder.append(';');
        builder.append("batterState=");
        builder.append(this.batterState);
        builder.append(';');
        builder.append("batteryState=");
        builder.append(this.batteryState);
        builder.append('}');
        return builder.toString();
    }

    public void setFreeStorage(long freeStorage) {
        this.freeStorage = freeStorage;
    }
}
