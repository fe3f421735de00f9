/*
 * Pairs a list of device categories with a list of devices.
 */
package com.lordara.entity;

import lombok.Data;

import java.util.List;

@Data
public class DeviceTree {
    private List<DeviceCategory> deviceCategories;
    private List<Device> devices;
}
