package com.dalvomex.hap.plugin.weex.bluetoothel;

/**
 * A BLE advert seen by the scan; uuid, major, minor and power come from an iBeacon frame
 * (empty and -1 otherwise).
 */
public class DeviceEntity {
    private final String name;
    private final String address;
    private final int rssi;
    private final String uuid;
    private final int major;
    private final int minor;
    private final int power;

    public DeviceEntity(String name, String address, int rssi, String uuid, int major, int minor, int power) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.power = power;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPower() {
        return power;
    }
}
