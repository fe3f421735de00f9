/*
 * Holds a device category row plus two in-memory lists, its classes and its devices, which are not
 * columns and must be filled by whatever loads the category. equals, hashCode and toString include
 * those lists, so both their cost and their result depend on how much has been attached.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.List;

import javax.validation.constraints.NotBlank;

public class DeviceCategory {
    /**
     * The id comes from the database's auto-increment. No group constraint applies, so nothing
     * here forbids setting it before insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer deviceCategoryId;
    @NotBlank
    private String name;

    /**
     * exist = false keeps this list out of MyBatis-Plus SQL, so it stays null after a plain select
     * until something sets it. In equals, null is not the same as an empty list.
     */
    @TableField(exist = false)
    private List<DeviceClass> deviceClasses;

    @TableField(exist = false)
    private List<Device> devices;

    public Integer getDeviceCategoryId() {
        return this.deviceCategoryId;
    }

    public String getName() {
        return this.name;
    }

    public List<DeviceClass> getDeviceClasses() {
        return this.deviceClasses;
    }

    public List<Device> getDevices() {
        return this.devices;
    }

    public void setDeviceCategoryId(final Integer deviceCategoryId) {
        this.deviceCategoryId = deviceCategoryId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * category.
     */
    public void setDeviceClasses(final List<DeviceClass> deviceClasses) {
        this.deviceClasses = deviceClasses;
    }

    public void setDevices(final List<Device> devices) {
        this.devices = devices;
    }

    /**
     * Lists are compared with List.equals, element by element and in order. The same classes in a
     * different order make two categories unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DeviceCategory)) {
            return false;
        }
        final DeviceCategory other = (DeviceCategory) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$deviceCategoryId = this.getDeviceCategoryId();
        final Object other$deviceCategoryId = other.getDeviceCategoryId();
        if (this$deviceCategoryId == null ? other$deviceCategoryId != null : !this$deviceCategoryId.equals(other$deviceCategoryId)) {
            return false;
        }
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
            return false;
        }
        final Object this$deviceClasses = this.getDeviceClasses();
        final Object other$deviceClasses = other.getDeviceClasses();
        if (this$deviceClasses == null ? other$deviceClasses != null : !this$deviceClasses.equals(other$deviceClasses)) {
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
        return other instanceof DeviceCategory;
    }

    /**
     * A list's hashCode visits every element, calling each DeviceClass and Device hashCode in
     * turn. Hashing a fully loaded category therefore touches its whole tree. An empty list
     * contributes 1, not 43, and all four fields null give 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceCategoryId = this.getDeviceCategoryId();
        result = result * PRIME + ($deviceCategoryId == null ? 43 : $deviceCategoryId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $deviceClasses = this.getDeviceClasses();
        result = result * PRIME + ($deviceClasses == null ? 43 : $deviceClasses.hashCode());
        final Object $devices = this.getDevices();
        result = result * PRIME + ($devices == null ? 43 : $devices.hashCode());
        return result;
    }

    /**
     * Renders both lists through their elements' toString. For DeviceClass that prints its devices
     * again, so the output can grow large.
     */
    @Override
    public String toString() {
        return "DeviceCategory(deviceCategoryId=" + this.getDeviceCategoryId() + ", name=" + this.getName() + ", deviceClasses=" + this.getDeviceClasses() + ", devices=" + this.getDevices() + ")";
    }
}
