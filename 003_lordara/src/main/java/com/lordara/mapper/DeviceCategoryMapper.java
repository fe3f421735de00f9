package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceCategory;

/**
 * <p>
 * 设备所属类别表 Mapper 接口
 * </p>
 *
 */
public interface DeviceCategoryMapper extends BaseMapper<DeviceCategory> {

}
