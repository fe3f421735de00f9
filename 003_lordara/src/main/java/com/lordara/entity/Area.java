/*
 * Area record used both as a MyBatis-Plus table row and as a validated, Swagger-documented request
 * body. The validation annotations state what a submitted area must carry.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

import lombok.Data;

import org.hibernate.validator.constraints.URL;

/*
   区域实体类
 */
@ApiModel
@Data
public class Area {
    @TableId(type = IdType.AUTO)
    @Null
    @ApiModelProperty(value = "区域id，自增")
    private Integer areaId;
    @ApiModelProperty(value = "区域名")
    @NotBlank
    private String areaName;
    @ApiModelProperty(value = "区域描述")
    private String areaDesc;
    @ApiModelProperty(value = "区域方向")
    @NotBlank
    private String areaDirection;
    @ApiModelProperty(value = "区域位置")
    @NotBlank
    private String areaPosition;
    /**
     * This must be non-blank and a syntactically valid URL.
     */
    @ApiModelProperty(value = "区域缩略图")
    @NotBlank
    @URL
    private String areaImg;
    @ApiModelProperty(value = "区域电量来源")
    @NotBlank
    private String areaPowerOrigin;
    @ApiModelProperty(value = "是否存在视频监控")
    @NotNull
    private Boolean hasSurveillance;
    @ApiModelProperty(value = "所属项目")
    @NotNull
    private Integer projectId;
    @ApiModelProperty(value = "区域模型定位参数")
    private String modelParams;
    @NotNull
    private Integer pid = 0;
}
