/*
 * Holds a brand row with a database-generated id and a required name, and gives it value equality
 * over both fields.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import javax.validation.constraints.NotBlank;

public class DeviceBrand {
    /**
     * IdType.AUTO leaves the id to the database's auto-increment. Unlike Device there is no group
     * rule, so a non-null id on insert is not rejected here.
     */
    @TableId(type = IdType.AUTO)
    private Integer deviceBrandId;
    /**
     * In the Default group, null, "" and "  " all fail.
     */
    @NotBlank
    private String deviceBrandName;

    public Integer getDeviceBrandId() {
        return this.deviceBrandId;
    }

    public String getDeviceBrandName() {
        return this.deviceBrandName;
    }

    public void setDeviceBrandId(final Integer deviceBrandId) {
        this.deviceBrandId = deviceBrandId;
    }

    public void setDeviceBrandName(final String deviceBrandName) {
        this.deviceBrandName = deviceBrandName;
    }

    /**
     * Two brands are equal only when both id and name match null-safely, after canEqual has given
     * a subclass the chance to opt out.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DeviceBrand)) {
            return false;
        }
        final DeviceBrand other = (DeviceBrand) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$deviceBrandId = this.getDeviceBrandId();
        final Object other$deviceBrandId = other.getDeviceBrandId();
        if (this$deviceBrandId == null ? other$deviceBrandId != null : !this$deviceBrandId.equals(other$deviceBrandId)) {
            return false;
        }
        final Object this$deviceBrandName = this.getDeviceBrandName();
        final Object other$deviceBrandName = other.getDeviceBrandName();
        if (this$deviceBrandName == null ? other$deviceBrandName != null : !this$deviceBrandName.equals(other$deviceBrandName)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeviceBrand;
    }

    /**
     * For example, id 1 with a null name gives 1 * 59 + 1 = 60, then 60 * 59 + 43 = 3583. Both
     * fields null give 102, then 102 * 59 + 43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceBrandId = this.getDeviceBrandId();
        result = result * PRIME + ($deviceBrandId == null ? 43 : $deviceBrandId.hashCode());
        final Object $deviceBrandName = this.getDeviceBrandName();
        result = result * PRIME + ($deviceBrandName == null ? 43 : $deviceBrandName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DeviceBrand(deviceBrandId=" + this.getDeviceBrandId() + ", deviceBrandName=" + this.getDeviceBrandName() + ")";
    }
}
