/*
 * Holds one device row for MyBatis-Plus persistence and as a documented API model, with Bean
 * Validation constraints that decide which input is accepted. The id comes from the database, so
 * it must be absent on insert and present on update; the Insert and Update validation groups
 * switch between these two rules. Two name fields are not mapped to columns and have to be set
 * from outside this class. equals, hashCode and toString all read every field through its getter,
 * so a new field has to be added to all three to keep equal objects hashing alike.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.lordara.entity.group.Insert;
import com.lordara.entity.group.Update;
import com.lordara.util.validator.JSON;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

import org.hibernate.validator.constraints.URL;

@ApiModel
public class Device {
    /**
     * Each rule here is checked only when a caller validates with the named group. Under Update
     * the id must be present. Under Insert it must be null, since IdType.AUTO leaves the value to
     * the database's auto-increment. Validating with the Default group alone checks neither rule.
     */
    @NotNull(groups = Update.class)
    @Null(groups = Insert.class)
    @ApiModelProperty(value = "设备id， 自增")
    @TableId(type = IdType.AUTO)
    private Integer deviceId;

    @NotBlank
    @ApiModelProperty(value = "设备名")
    private String deviceName;

    @NotNull
    @ApiModelProperty(value = "设备类别id")
    private Integer deviceCategoryId;

    @NotNull
    @ApiModelProperty(value = "设备分类id")
    private Integer deviceClassId;

    @NotNull
    @ApiModelProperty(value = "设备类型id")
    private Integer deviceTypeId;

    @NotNull
    @ApiModelProperty(value = "设备品牌id")
    private Integer deviceBrandId;

    @NotNull
    @ApiModelProperty(value = "设备型号id")
    private Integer deviceModelId;

    /**
     * Required, but its format is not checked, so "10x20" and "large" both pass.
     */
    @NotBlank
    @ApiModelProperty(value = "设备尺寸")
    private String deviceSize;

    /**
     * No constraint, so deviceDesc may be null or empty, as may modelId and code below.
     */
    @ApiModelProperty(value = "设备描述")
    private String deviceDesc;

    @NotBlank
    @URL
    @ApiModelProperty(value = "设备缩略图")
    private String deviceImg;

    @JSON
    @ApiModelProperty(value = "设备详细信息，json")
    private String deviceDetails;

    @NotNull
    @ApiModelProperty("设备所属项目")
    private Integer projectId;

    @NotNull
    @ApiModelProperty("设备所属区域")
    private Integer areaId;

    /**
     * Kept as a String, unlike the Integer ids above, and carries no constraint.
     */
    @ApiModelProperty("模型id")
    private String modelId;

    @ApiModelProperty("前端标识设备类型的code")
    private String code;

    // 设备分类名
    @TableField(exist = false)
    private String deviceClassName;

    /**
     * Like deviceClassName, exist = false keeps this field out of MyBatis-Plus generated SQL.
     * Inserts and updates ignore it, and it stays null unless something else sets it.
     */
    @TableField(exist = false)
    private String deviceModelName;


    /**
     * The accessors read and write fields directly with no checks. Constraints are enforced only
     * when a validator is run on the object, not when a field is assigned.
     */
    public Integer getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Integer getDeviceCategoryId() {
        return this.deviceCategoryId;
    }

    public Integer getDeviceClassId() {
        return this.deviceClassId;
    }

    public Integer getDeviceTypeId() {
        return this.deviceTypeId;
    }

    public Integer getDeviceBrandId() {
        return this.deviceBrandId;
    }

    public Integer getDeviceModelId() {
        return this.deviceModelId;
    }

    public String getDeviceSize() {
        return this.deviceSize;
    }

    public String getDeviceDesc() {
        return this.deviceDesc;
    }

    public String getDeviceImg() {
        return this.deviceImg;
    }

    public String getDeviceDetails() {
        return this.deviceDetails;
    }

    public Integer getProjectId() {
        return this.projectId;
    }

    public Integer getAreaId() {
        return this.areaId;
    }

    public String getModelId() {
        return this.modelId;
    }

    public String getCode() {
        return this.code;
    }

    public String getDeviceClassName() {
        return this.deviceClassName;
    }

    public String getDeviceModelName() {
        return this.deviceModelName;
    }

    public void setDeviceId(final Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceCategoryId(final Integer deviceCategoryId) {
        this.deviceCategoryId = deviceCategoryId;
    }

    public void setDeviceClassId(final Integer deviceClassId) {
        this.deviceClassId = deviceClassId;
    }

    public void setDeviceTypeId(final Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceBrandId(final Integer deviceBrandId) {
        this.deviceBrandId = deviceBrandId;
    }

    public void setDeviceModelId(final Integer deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public void setDeviceSize(final String deviceSize) {
        this.deviceSize = deviceSize;
    }

    public void setDeviceDesc(final String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public void setDeviceImg(final String deviceImg) {
        this.deviceImg = deviceImg;
    }

    public void setDeviceDetails(final String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public void setProjectId(final Integer projectId) {
        this.projectId = projectId;
    }

    public void setAreaId(final Integer areaId) {
        this.areaId = areaId;
    }

    public void setModelId(final String modelId) {
        this.modelId = modelId;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setDeviceClassName(final String deviceClassName) {
        this.deviceClassName = deviceClassName;
    }

    public void setDeviceModelName(final String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    /**
     * Compares all seventeen fields null-safely, the Integer fields first and then the Strings,
     * and returns false at the first difference. Two devices with the same id but any other
     * differing field are therefore not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        final Device other = (Device) o;
        // Asks the other object's canEqual, so a subclass that overrides canEqual can refuse; this
        // keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$deviceId = this.getDeviceId();
        final Object other$deviceId = other.getDeviceId();
        // Two nulls count as equal, while a null and a value do not.
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) {
            return false;
        }
        final Object this$deviceCategoryId = this.getDeviceCategoryId();
        final Object other$deviceCategoryId = other.getDeviceCategoryId();
        if (this$deviceCategoryId == null ? other$deviceCategoryId != null : !this$deviceCategoryId.equals(other$deviceCategoryId)) {
            return false;
        }
        final Object this$deviceClassId = this.getDeviceClassId();
        final Object other$deviceClassId = other.getDeviceClassId();
        if (this$deviceClassId == null ? other$deviceClassId != null : !this$deviceClassId.equals(other$deviceClassId)) {
            return false;
        }
        final Object this$deviceTypeId = this.getDeviceTypeId();
        final Object other$deviceTypeId = other.getDeviceTypeId();
        if (this$deviceTypeId == null ? other$deviceTypeId != null : !this$deviceTypeId.equals(other$deviceTypeId)) {
            return false;
        }
        final Object this$deviceBrandId = this.getDeviceBrandId();
        final Object other$deviceBrandId = other.getDeviceBrandId();
        if (this$deviceBrandId == null ? other$deviceBrandId != null : !this$deviceBrandId.equals(other$deviceBrandId)) {
            return false;
        }
        final Object this$deviceModelId = this.getDeviceModelId();
        final Object other$deviceModelId = other.getDeviceModelId();
        if (this$deviceModelId == null ? other$deviceModelId != null : !this$deviceModelId.equals(other$deviceModelId)) {
            return false;
        }
        final Object this$projectId = this.getProjectId();
        final Object other$projectId = other.getProjectId();
        if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) {
            return false;
        }
        final Object this$areaId = this.getAreaId();
        final Object other$areaId = other.getAreaId();
        if (this$areaId == null ? other$areaId != null : !this$areaId.equals(other$areaId)) {
            return false;
        }
        final Object this$deviceName = this.getDeviceName();
        final Object other$deviceName = other.getDeviceName();
        if (this$deviceName == null ? other$deviceName != null : !this$deviceName.equals(other$deviceName)) {
            return false;
        }
        final Object this$deviceSize = this.getDeviceSize();
        final Object other$deviceSize = other.getDeviceSize();
        if (this$deviceSize == null ? other$deviceSize != null : !this$deviceSize.equals(other$deviceSize)) {
            return false;
        }
        final Object this$deviceDesc = this.getDeviceDesc();
        final Object other$deviceDesc = other.getDeviceDesc();
        if (this$deviceDesc == null ? other$deviceDesc != null : !this$deviceDesc.equals(other$deviceDesc)) {
            return false;
        }
        final Object this$deviceImg = this.getDeviceImg();
        final Object other$deviceImg = other.getDeviceImg();
        if (this$deviceImg == null ? other$deviceImg != null : !this$deviceImg.equals(other$deviceImg)) {
            return false;
        }
        final Object this$deviceDetails = this.getDeviceDetails();
        final Object other$deviceDetails = other.getDeviceDetails();
        if (this$deviceDetails == null ? other$deviceDetails != null : !this$deviceDetails.equals(other$deviceDetails)) {
            return false;
        }
        final Object this$modelId = this.getModelId();
        final Object other$modelId = other.getModelId();
        if (this$modelId == null ? other$modelId != null : !this$modelId.equals(other$modelId)) {
            return false;
        }
        final Object this$code = this.getCode();
        final Object other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code)) {
            return false;
        }
        // The two exist = false names are compared too. The same row with these names filled in
        // differs from one where they were left null.
        final Object this$deviceClassName = this.getDeviceClassName();
        final Object other$deviceClassName = other.getDeviceClassName();
        if (this$deviceClassName == null ? other$deviceClassName != null : !this$deviceClassName.equals(other$deviceClassName)) {
            return false;
        }
        final Object this$deviceModelName = this.getDeviceModelName();
        final Object other$deviceModelName = other.getDeviceModelName();
        if (this$deviceModelName == null ? other$deviceModelName != null : !this$deviceModelName.equals(other$deviceModelName)) {
            return false;
        }
        return true;
    }

    /**
     * A subclass overrides this to accept only its own type. Here it accepts any Device,
     * subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Device;
    }

    /**
     * Folds the same seventeen fields as equals, so equal devices hash alike. Each step computes
     * result * 59 plus the field's hash, with 43 used for null, and int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceId = this.getDeviceId();
        // For example, deviceId 5 gives 1 * 59 + 5 = 64, and a null deviceId gives 1 * 59 + 43 =
        // 102. Because the fields are mutable, a Device must not be changed while it is a key in a
        // hash-based collection.
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        final Object $deviceCategoryId = this.getDeviceCategoryId();
        result = result * PRIME + ($deviceCategoryId == null ? 43 : $deviceCategoryId.hashCode());
        final Object $deviceClassId = this.getDeviceClassId();
        result = result * PRIME + ($deviceClassId == null ? 43 : $deviceClassId.hashCode());
        final Object $deviceTypeId = this.getDeviceTypeId();
        result = result * PRIME + ($deviceTypeId == null ? 43 : $deviceTypeId.hashCode());
        final Object $deviceBrandId = this.getDeviceBrandId();
        result = result * PRIME + ($deviceBrandId == null ? 43 : $deviceBrandId.hashCode());
        final Object $deviceModelId = this.getDeviceModelId();
        result = result * PRIME + ($deviceModelId == null ? 43 : $deviceModelId.hashCode());
        final Object $projectId = this.getProjectId();
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        final Object $areaId = this.getAreaId();
        result = result * PRIME + ($areaId == null ? 43 : $areaId.hashCode());
        final Object $deviceName = this.getDeviceName();
        result = result * PRIME + ($deviceName == null ? 43 : $deviceName.hashCode());
        final Object $deviceSize = this.getDeviceSize();
        result = result * PRIME + ($deviceSize == null ? 43 : $deviceSize.hashCode());
        final Object $deviceDesc = this.getDeviceDesc();
        result = result * PRIME + ($deviceDesc == null ? 43 : $deviceDesc.hashCode());
        final Object $deviceImg = this.getDeviceImg();
        result = result * PRIME + ($deviceImg == null ? 43 : $deviceImg.hashCode());
        final Object $deviceDetails = this.getDeviceDetails();
        result = result * PRIME + ($deviceDetails == null ? 43 : $deviceDetails.hashCode());
        final Object $modelId = this.getModelId();
        result = result * PRIME + ($modelId == null ? 43 : $modelId.hashCode());
        final Object $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        final Object $deviceClassName = this.getDeviceClassName();
        result = result * PRIME + ($deviceClassName == null ? 43 : $deviceClassName.hashCode());
        final Object $deviceModelName = this.getDeviceModelName();
        result = result * PRIME + ($deviceModelName == null ? 43 : $deviceModelName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, not the order equals uses, with nulls shown as
        // "null" and long values such as deviceDetails printed in full.
        return "Device(deviceId=" + this.getDeviceId() + ", deviceName=" + this.getDeviceName() + ", deviceCategoryId=" + this.getDeviceCategoryId() + ", deviceClassId=" + this.getDeviceClassId() + ", deviceTypeId=" + this.getDeviceTypeId() + ", deviceBrandId=" + this.getDeviceBrandId() + ", deviceModelId=" + this.getDeviceModelId() + ", deviceSize=" + this.getDeviceSize() + ", deviceDesc=" + this.getDeviceDesc() + ", deviceImg=" + this.getDeviceImg() + ", deviceDetails=" + this.getDeviceDetails() + ", projectId=" + this.getProjectId() + ", areaId=" + this.getAreaId() + ", modelId=" + this.getModelId() + ", code=" + this.getCode() + ", deviceClassName=" + this.getDeviceClassName() + ", deviceModelName=" + this.getDeviceModelName() + ")";
    }
}
