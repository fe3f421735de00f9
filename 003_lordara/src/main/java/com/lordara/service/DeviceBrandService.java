package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceBrand;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceBrandService extends IService<DeviceBrand> {

}
