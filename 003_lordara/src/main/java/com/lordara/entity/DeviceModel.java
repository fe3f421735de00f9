/*
 * Holds a device model whose id the database assigns and whose name must be non-blank.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class DeviceModel {
    @TableId(type = IdType.AUTO)
    private Integer deviceModelId;
    @NotBlank
    private String deviceModelName;
}
