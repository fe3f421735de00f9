package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceModel;

/**
 * <p>
 * 设备模块型号 Mapper 接口
 * </p>
 *
 */
public interface DeviceModelMapper extends BaseMapper<DeviceModel> {

}
