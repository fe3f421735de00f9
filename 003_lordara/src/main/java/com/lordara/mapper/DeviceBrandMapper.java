package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceBrand;

/**
 * <p>
 * 设备模块品牌表 Mapper 接口
 * </p>
 *
 */
public interface DeviceBrandMapper extends BaseMapper<DeviceBrand> {

}
