/*
 * Holds a device class row, tied to a category by a required category id, plus two in-memory
 * lists, its device types and its devices, which are not columns. Equality and hashing cover all
 * five fields, lists included, so a class compares differently depending on what has been attached
 * to it. The setters store the lists by reference.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class DeviceClass {
    /**
     * The id comes from the database's auto-increment. No group rule requires or forbids it on
     * insert or update.
     */
    @TableId(type = IdType.AUTO)
    private Integer deviceClassId;
    @NotBlank
    private String deviceClassName;
    /**
     * Required in the Default group. Zero passes, and nothing in this class checks that a
     * DeviceCategory with this id exists.
     */
    @NotNull
    private Integer deviceCategoryId;

    /**
     * exist = false means MyBatis-Plus generated SQL neither reads nor writes this list. It is
     * null after a plain select unless something sets it.
     */
    @TableField(exist = false)
    private List<DeviceType> deviceTypes;

    @TableField(exist = false)
    private List<Device> devices;

    public Integer getDeviceClassId() {
        return this.deviceClassId;
    }

    public String getDeviceClassName() {
        return this.deviceClassName;
    }

    public Integer getDeviceCategoryId() {
        return this.deviceCategoryId;
    }

    public List<DeviceType> getDeviceTypes() {
        return this.deviceTypes;
    }

    public List<Device> getDevices() {
        return this.devices;
    }

    public void setDeviceClassId(final Integer deviceClassId) {
        this.deviceClassId = deviceClassId;
    }

    public void setDeviceClassName(final String deviceClassName) {
        this.deviceClassName = deviceClassName;
    }

    public void setDeviceCategoryId(final Integer deviceCategoryId) {
        this.deviceCategoryId = deviceCategoryId;
    }

    public void setDeviceTypes(final List<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public void setDevices(final List<Device> devices) {
        this.devices = devices;
    }

    /**
     * Checks the two ids first, then the name, then the lists. The order only decides which
     * difference is found first, not the result.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DeviceClass)) {
            return false;
        }
        final DeviceClass other = (DeviceClass) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$deviceClassId = this.getDeviceClassId();
        final Object other$deviceClassId = other.getDeviceClassId();
        if (this$deviceClassId == null ? other$deviceClassId != null : !this$deviceClassId.equals(other$deviceClassId)) {
            return false;
        }
        final Object this$deviceCategoryId = this.getDeviceCategoryId();
        final Object other$deviceCategoryId = other.getDeviceCategoryId();
        if (this$deviceCategoryId == null ? other$deviceCategoryId != null : !this$deviceCategoryId.equals(other$deviceCategoryId)) {
            return false;
        }
        final Object this$deviceClassName = this.getDeviceClassName();
        final Object other$deviceClassName = other.getDeviceClassName();
        if (this$deviceClassName == null ? other$deviceClassName != null : !this$deviceClassName.equals(other$deviceClassName)) {
            return false;
        }
        // A null list and an empty list differ here: one side null and the other empty returns
        // false.
        final Object this$deviceTypes = this.getDeviceTypes();
        final Object other$deviceTypes = other.getDeviceTypes();
        if (this$deviceTypes == null ? other$deviceTypes != null : !this$deviceTypes.equals(other$deviceTypes)) {
            return false;
        }
        final Object this$devices = this.getDevices();
        final Object other$devices = other.getDevices();
        if (this$devices == null ? other$devices != null : !this$devices.equals(other$devices)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeviceClass;
    }

    /**
     * Uses the same 59/43 scheme as the other entities, over five fields. With all five null the
     * steps give 102, 6061, 357642, 21100921 and finally 1244954382; one more null step would pass
     * 2^31 and wrap.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceClassId = this.getDeviceClassId();
        result = result * PRIME + ($deviceClassId == null ? 43 : $deviceClassId.hashCode());
        final Object $deviceCategoryId = this.getDeviceCategoryId();
        result = result * PRIME + ($deviceCategoryId == null ? 43 : $deviceCategoryId.hashCode());
        final Object $deviceClassName = this.getDeviceClassName();
        result = result * PRIME + ($deviceClassName == null ? 43 : $deviceClassName.hashCode());
        final Object $deviceTypes = this.getDeviceTypes();
        result = result * PRIME + ($deviceTypes == null ? 43 : $deviceTypes.hashCode());
        final Object $devices = this.getDevices();
        result = result * PRIME + ($devices == null ? 43 : $devices.hashCode());
        return result;
    }

    /**
     * Prints deviceTypes and devices through their elements' toString, so every Device in the list
     * is printed in full.
     */
    @Override
    public String toString() {
        return "DeviceClass(deviceClassId=" + this.getDeviceClassId() + ", deviceClassName=" + this.getDeviceClassName() + ", deviceCategoryId=" + this.getDeviceCategoryId() + ", deviceTypes=" + this.getDeviceTypes() + ", devices=" + this.getDevices() + ")";
    }
}
