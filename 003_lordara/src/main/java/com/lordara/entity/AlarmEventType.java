/*
 * A fixed set of alarm event kinds, each carrying a Chinese display label that getName returns for
 * showing to users.
 */
package com.lordara.entity;

public enum AlarmEventType {
    TELEMETRY_OVERRUN("越限异常"),
    EQUIPMENT_FAILURE("网关离线"),
    TELEMETRY_DISPLACEMENT("跳闸报警"),
    DEVICE_EXCEPTION("设备异常"),
    OPENING_AND_CLOSING("分合闸"),
    DEVICE_FAILURE("设备故障"),
    DEVICE_LOOP_DISCONNECT("回路掉线"),
    SENSOR_ALARM("传感器报警");

    private String name;
    AlarmEventType(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
}
