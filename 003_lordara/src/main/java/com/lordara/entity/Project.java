/*
 * Holds one project record as a mutable bean: a database-generated integer id, an owning firm id
 * and text fields, most declared non-blank and several required to be URLs. Bean Validation checks
 * these constraints only when a caller validates an instance. No constraint names a group, so they
 * all belong to Default, which the Insert and Update groups extend; validating against either
 * group therefore checks them too. MyBatis-Plus reads the id mapping and Swagger reads the
 * property descriptions. equals, canEqual and hashCode cover all fifteen fields, and toString
 * prints them in declaration order.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.lordara.util.validator.JSON;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

import org.hibernate.validator.constraints.URL;

@ApiModel
public class Project {

    @ApiModelProperty("项目id，自增")
    @TableId(type = IdType.AUTO)
    @Null
    private Integer projectId;
    @NotBlank
    @ApiModelProperty("项目名")
    private String projectName;
    @NotBlank
    @ApiModelProperty("项目地址")
    private String projectAddress;
    /**
     * The coordinate strings are free text; no constraint checks their format, only that they are
     * not blank.
     */
    @ApiModelProperty("项目坐标")
    @NotBlank
    private String projectCoordinate;
    @ApiModelProperty("项目区域坐标")
    @NotBlank
    private String projectCoordinateArea;
    /**
     * The only field here with no constraint at all, so it may stay null or empty and still pass
     * validation.
     */
    @ApiModelProperty("项目介绍")
    private String projectDesc;
    @NotBlank
    @ApiModelProperty("供电来源")
    private String projectPowerOrigin;
    @NotBlank
    @ApiModelProperty("项目面积")
    private String projectArea;
    @NotNull
    @ApiModelProperty("所属企业")
    private Integer firmId;
    /**
     * Only presence is checked here; nothing in this class confirms that a database of this name
     * exists.
     */
    @ApiModelProperty("influxDB 数据库名")
    @NotBlank
    private String influxDbName;
    @URL
    @NotBlank
    @ApiModelProperty("项目图片地址")
    private String projectImg;
    @URL
    @NotBlank
    @ApiModelProperty("项目图标地址")
    private String projectIcon;
    @ApiModelProperty("项目其他描述信息")
    @JSON
    private String projectDetailsInfo="{}";
    @ApiModelProperty("项目3D模型访问地址")
    @NotBlank
    @URL
    private String modelUrl;
    @NotBlank
    @URL
    @ApiModelProperty("三维看板地址")
    private String webUrl;

    public Integer getProjectId() { return this.projectId; }

    public String getProjectName() { return this.projectName; }

    public String getProjectAddress() { return this.projectAddress; }

    public String getProjectCoordinate() { return this.projectCoordinate; }

    public String getProjectCoordinateArea() { return this.projectCoordinateArea; }

    public String getProjectDesc() { return this.projectDesc; }

    public String getProjectPowerOrigin() { return this.projectPowerOrigin; }

    public String getProjectArea() { return this.projectArea; }

    public Integer getFirmId() { return this.firmId; }

    public String getInfluxDbName() { return this.influxDbName; }

    public String getProjectImg() { return this.projectImg; }

    public String getProjectIcon() { return this.projectIcon; }

    public String getProjectDetailsInfo() { return this.projectDetailsInfo; }

    public String getModelUrl() { return this.modelUrl; }

    public String getWebUrl() { return this.webUrl; }

    public void setProjectId(final Integer projectId) { this.projectId = projectId; }

    public void setProjectName(final String projectName) { this.projectName = projectName; }

    public void setProjectAddress(final String projectAddress) { this.projectAddress = projectAddress; }

    public void setProjectCoordinate(final String projectCoordinate) { this.projectCoordinate = projectCoordinate; }

    public void setProjectCoordinateArea(final String projectCoordinateArea) { this.projectCoordinateArea = projectCoordinateArea; }

    public void setProjectDesc(final String projectDesc) { this.projectDesc = projectDesc; }

    public void setProjectPowerOrigin(final String projectPowerOrigin) { this.projectPowerOrigin = projectPowerOrigin; }

    public void setProjectArea(final String projectArea) { this.projectArea = projectArea; }

    public void setFirmId(final Integer firmId) { this.firmId = firmId; }

    public void setInfluxDbName(final String influxDbName) { this.influxDbName = influxDbName; }

    public void setProjectImg(final String projectImg) { this.projectImg = projectImg; }

    public void setProjectIcon(final String projectIcon) { this.projectIcon = projectIcon; }

    public void setProjectDetailsInfo(final String projectDetailsInfo) { this.projectDetailsInfo = projectDetailsInfo; }

    public void setModelUrl(final String modelUrl) { this.modelUrl = modelUrl; }

    public void setWebUrl(final String webUrl) { this.webUrl = webUrl; }

    /**
     * Compares field by field and returns false at the first difference. projectId and firmId are
     * checked first, then the strings in declaration order. Two nulls count as equal, and a null
     * never equals a non-null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Project)) return false;
        final Project other = (Project) o;
        // Asking the other object's canEqual keeps equality symmetric. If a subclass overrides
        // canEqual to demand its own type, a.equals(b) and b.equals(a) both return false instead
        // of disagreeing.
        if (!other.canEqual(this)) return false;
        final Object this$projectId = this.getProjectId();
        final Object other$projectId = other.getProjectId();
        if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) return false;
        final Object this$firmId = this.getFirmId();
        final Object other$firmId = other.getFirmId();
        if (this$firmId == null ? other$firmId != null : !this$firmId.equals(other$firmId)) return false;
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
            return false;
        final Object this$projectAddress = this.getProjectAddress();
        final Object other$projectAddress = other.getProjectAddress();
        if (this$projectAddress == null ? other$projectAddress != null : !this$projectAddress.equals(other$projectAddress))
            return false;
        final Object this$projectCoordinate = this.getProjectCoordinate();
        final Object other$projectCoordinate = other.getProjectCoordinate();
        if (this$projectCoordinate == null ? other$projectCoordinate != null : !this$projectCoordinate.equals(other$projectCoordinate))
            return false;
        final Object this$projectCoordinateArea = this.getProjectCoordinateArea();
        final Object other$projectCoordinateArea = other.getProjectCoordinateArea();
        if (this$projectCoordinateArea == null ? other$projectCoordinateArea != null : !this$projectCoordinateArea.equals(other$projectCoordinateArea))
            return false;
        final Object this$projectDesc = this.getProjectDesc();
        final Object other$projectDesc = other.getProjectDesc();
        if (this$projectDesc == null ? other$projectDesc != null : !this$projectDesc.equals(other$projectDesc))
            return false;
        final Object this$projectPowerOrigin = this.getProjectPowerOrigin();
        final Object other$projectPowerOrigin = other.getProjectPowerOrigin();
        if (this$projectPowerOrigin == null ? other$projectPowerOrigin != null : !this$projectPowerOrigin.equals(other$projectPowerOrigin))
            return false;
        final Object this$projectArea = this.getProjectArea();
        final Object other$projectArea = other.getProjectArea();
        if (this$projectArea == null ? other$projectArea != null : !this$projectArea.equals(other$projectArea))
            return false;
        final Object this$influxDbName = this.getInfluxDbName();
        final Object other$influxDbName = other.getInfluxDbName();
        if (this$influxDbName == null ? other$influxDbName != null : !this$influxDbName.equals(other$influxDbName))
            return false;
        final Object this$projectImg = this.getProjectImg();
        final Object other$projectImg = other.getProjectImg();
        if (this$projectImg == null ? other$projectImg != null : !this$projectImg.equals(other$projectImg))
            return false;
        final Object this$projectIcon = this.getProjectIcon();
        final Object other$projectIcon = other.getProjectIcon();
        if (this$projectIcon == null ? other$projectIcon != null : !this$projectIcon.equals(other$projectIcon))
            return false;
        final Object this$projectDetailsInfo = this.getProjectDetailsInfo();
        final Object other$projectDetailsInfo = other.getProjectDetailsInfo();
        if (this$projectDetailsInfo == null ? other$projectDetailsInfo != null : !this$projectDetailsInfo.equals(other$projectDetailsInfo))
            return false;
        final Object this$modelUrl = this.getModelUrl();
        final Object other$modelUrl = other.getModelUrl();
        if (this$modelUrl == null ? other$modelUrl != null : !this$modelUrl.equals(other$modelUrl)) return false;
        final Object this$webUrl = this.getWebUrl();
        final Object other$webUrl = other.getWebUrl();
        if (this$webUrl == null ? other$webUrl != null : !this$webUrl.equals(other$webUrl)) return false;
        // Reached only when all fifteen fields matched, so two instances that differ only by
        // identity are equal.
        return true;
    }

    /**
     * Returns true for any Project or subclass instance; equals calls it on the other object, not
     * on this one.
     */
    protected boolean canEqual(final Object other) { return other instanceof Project; }

    /**
     * Folds the fields in the same order equals compares them, so equal objects get equal hashes.
     * Every field has a setter, so changing one after the object is stored in a HashSet or used as
     * a HashMap key changes its hash, and lookups then miss it.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $projectId = this.getProjectId();
        // A null field adds 43 in place of a hash. With projectId and firmId both null, result
        // goes from 1 to 1*59+43=102, then to 102*59+43=6061. Large products wrap silently on int
        // overflow.
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        final Object $firmId = this.getFirmId();
        result = result * PRIME + ($firmId == null ? 43 : $firmId.hashCode());
        final Object $projectName = this.getProjectName();
        result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
        final Object $projectAddress = this.getProjectAddress();
        result = result * PRIME + ($projectAddress == null ? 43 : $projectAddress.hashCode());
        final Object $projectCoordinate = this.getProjectCoordinate();
        result = result * PRIME + ($projectCoordinate == null ? 43 : $projectCoordinate.hashCode());
        final Object $projectCoordinateArea = this.getProjectCoordinateArea();
        result = result * PRIME + ($projectCoordinateArea == null ? 43 : $projectCoordinateArea.hashCode());
        final Object $projectDesc = this.getProjectDesc();
        result = result * PRIME + ($projectDesc == null ? 43 : $projectDesc.hashCode());
        final Object $projectPowerOrigin = this.getProjectPowerOrigin();
        result = result * PRIME + ($projectPowerOrigin == null ? 43 : $projectPowerOrigin.hashCode());
        final Object $projectArea = this.getProjectArea();
        result = result * PRIME + ($projectArea == null ? 43 : $projectArea.hashCode());
        final Object $influxDbName = this.getInfluxDbName();
        result = result * PRIME + ($influxDbName == null ? 43 : $influxDbName.hashCode());
        final Object $projectImg = this.getProjectImg();
        result = result * PRIME + ($projectImg == null ? 43 : $projectImg.hashCode());
        final Object $projectIcon = this.getProjectIcon();
        result = result * PRIME + ($projectIcon == null ? 43 : $projectIcon.hashCode());
        final Object $projectDetailsInfo = this.getProjectDetailsInfo();
        result = result * PRIME + ($projectDetailsInfo == null ? 43 : $projectDetailsInfo.hashCode());
        final Object $modelUrl = this.getModelUrl();
        result = result * PRIME + ($modelUrl == null ? 43 : $modelUrl.hashCode());
        final Object $webUrl = this.getWebUrl();
        result = result * PRIME + ($webUrl == null ? 43 : $webUrl.hashCode());
        return result;
    }

    /**
     * Concatenates every field in declaration order, which differs from the order equals uses.
     * Null fields print as "null", and projectDetailsInfo appears as its raw JSON text.
     */
    @Override
    public String toString() { return "Project(projectId=" + this.getProjectId() + ", projectName=" + this.getProjectName() + ", projectAddress=" + this.getProjectAddress() + ", projectCoordinate=" + this.getProjectCoordinate() + ", projectCoordinateArea=" + this.getProjectCoordinateArea() + ", projectDesc=" + this.getProjectDesc() + ", projectPowerOrigin=" + this.getProjectPowerOrigin() + ", projectArea=" + this.getProjectArea() + ", firmId=" + this.getFirmId() + ", influxDbName=" + this.getInfluxDbName() + ", projectImg=" + this.getProjectImg() + ", projectIcon=" + this.getProjectIcon() + ", projectDetailsInfo=" + this.getProjectDetailsInfo() + ", modelUrl=" + this.getModelUrl() + ", webUrl=" + this.getWebUrl() + ")"; }

}
