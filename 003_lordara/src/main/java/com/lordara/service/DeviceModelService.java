package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceModel;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceModelService extends IService<DeviceModel> {

}
