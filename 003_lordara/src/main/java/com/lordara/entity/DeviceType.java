/*
 * Data model for a device type row, mapped by MyBatis-Plus and described for Swagger. Lombok
 * generates the accessors, and validation requires a non-blank name and a class id.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@ApiModel
@Data
public class DeviceType {

    /**
     * IdType.AUTO leaves the id to the database's auto-increment, so it is null until the row is
     * inserted.
     */
    @ApiModelProperty("设备类型id， 自增")
    @TableId(type = IdType.AUTO)
    private Integer deviceTypeId;

    @NotBlank
    @ApiModelProperty("设备类型名")
    private String deviceTypeName;

    @NotNull
    @ApiModelProperty("设备分类id")
    private Integer deviceClassId;

    /**
     * MyBatis-Plus neither reads nor writes this field.
     */
    @TableField(exist = false)
    private List<Device> devices;
}
