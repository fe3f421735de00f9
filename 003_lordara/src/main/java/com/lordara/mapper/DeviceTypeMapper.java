package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceType;

/**
 * <p>
 * 设备类别表 Mapper 接口
 * </p>
 *
 */
public interface DeviceTypeMapper extends BaseMapper<DeviceType> {

}
