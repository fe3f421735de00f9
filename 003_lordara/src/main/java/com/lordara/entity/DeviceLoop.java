/*
 * Holds one device loop record for MyBatis-Plus persistence, with Lombok generating accessors and
 * a no-arg constructor, Swagger describing fields, and Bean Validation checking the required ones.
 * The id check applies only in the Update group, while the other required checks run in the
 * default group. subLoopUrl is not stored and is derived from loopUrl whenever it is read.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.lordara.entity.group.Update;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

// 设备回路
@ApiModel
@Data
@NoArgsConstructor
public class DeviceLoop {
    /**
     * Closed set of loop kinds allowed for loopType.
     */
    public enum LoopType {
        IN,OUT,GTI,GTO,BREAKER,ARC,RPC,TRANSFORMER,SENSOR,CAPCABINET
    }

    /**
     * Required only when validating with the Update group, so a create can omit it and let the
     * database assign it through auto-increment.
     */
    @NotNull(groups = {Update.class})
    @ApiModelProperty(value = "回路id， 自增")
    @TableId(type = IdType.AUTO)
    private Integer loopId;

    @ApiModelProperty(value = "回路名")
    @NotBlank
    private String loopName;

    @ApiModelProperty(value = "回路url")
    @NotBlank
    private String loopUrl;

    @ApiModelProperty(value = "回路类型")
    @NotNull
    private LoopType loopType;

    @ApiModelProperty(value = "设备id")
    @NotNull
    private Integer deviceId;

    /**
     * The load is kept as text, and its unit sits separately in loadUnit.
     */
    @ApiModelProperty(value = "负载")
    @NotBlank
    private String loopLoad;

    @ApiModelProperty(value = "负载单位")
    @NotBlank
    private String loadUnit;

    /**
     * Not a table column, and the hand-written getter always computes it from loopUrl, so a value
     * set here is not what the getter returns.
     */
    @TableField(exist = false)
    private String subLoopUrl;

    @ApiModelProperty(value = "父id")
    private Integer pid;

    @ApiModelProperty(value = "区域id")
    private Integer aid;

    @ApiModelProperty(value = "模型id")
    private String modelId;

    @ApiModelProperty(value = "配电图link")
    private String loopMap;

    /**
     * Holds 1 for a harmonic meter and 0 otherwise.
     */
    @ApiModelProperty(value = "谐波表判断1，0 是，否")
    private Integer harmonic;

    /**
     * 0 means three-phase, and 1 to 3 pick phase A, B or C.
     */
    @ApiModelProperty(value = "单向表判断(0-三相，1-A相，2-B相，3-C相)")
    private Integer uniaxial;

    @ApiModelProperty(value = "合闸字段")
    private String switchOn;

    @ApiModelProperty(value = "分闸字段")
    private String switchOff;

    @ApiModelProperty(value = "分合闸状态字段")
    private String switchStatus;

    @ApiModelProperty(value = "分合闸状态控制字段")
    private String distantStatus;

    @ApiModelProperty(value = "回路故障状态")
    private String errorStatus;

    @ApiModelProperty(value = "项目ID")
    private Integer projectId;

    private Integer masterAreaId;

    private Integer masterProjectId;

    /**
     * Holds the ids of other loops, linking a transformer's high- and low-voltage sides.
     */
    @ApiModelProperty(value = "变压器高压侧回路ID")
    private Integer transformerHvs;

    @ApiModelProperty(value = "变压器低压侧回路ID")
    private Integer transformerLvs;

    /**
     * Boxed, so it may be null as well as true or false.
     */
    private Boolean isVirtual;
    // 去掉 loopUrl 中第一个 "/" 及其之前的部分
    public  String getSubLoopUrl(){
        // Returns the text after the first "/", e.g. "a/b/c" gives "b/c". With no "/", indexOf
        // gives -1, so the whole loopUrl comes back. A null loopUrl gives null.
        return loopUrl == null ? null : loopUrl.substring(loopUrl.indexOf("/") + 1);
    }
}
