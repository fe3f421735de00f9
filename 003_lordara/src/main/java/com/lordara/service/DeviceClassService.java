package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceClass;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceClassService extends IService<DeviceClass> {

}
