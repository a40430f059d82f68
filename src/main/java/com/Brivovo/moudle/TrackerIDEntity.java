/*
 * A mutable pair of a device identifier and its creation time, both strings, so the pair can be
 * stored and restored as a whole.
 */
package com.Brivovo.moudle;

/**
 * 统计用的设备标识: 设备 id 与创建时间(秒), 存在 SharedPreferences
 */
public class TrackerIDEntity {
    private String deviceID;
    private String time;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
