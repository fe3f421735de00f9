package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceCategory;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceCategoryService extends IService<DeviceCategory> {

}
