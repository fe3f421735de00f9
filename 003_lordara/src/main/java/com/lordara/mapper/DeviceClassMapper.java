package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceClass;

/**
 * <p>
 * 设备大类表 Mapper 接口
 * </p>
 *
 */
public interface DeviceClassMapper extends BaseMapper<DeviceClass> {

}
