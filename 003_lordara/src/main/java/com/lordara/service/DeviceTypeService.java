package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceType;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceTypeService extends IService<DeviceType> {

}
