package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.DeviceModel;
import com.lordara.mapper.DeviceModelMapper;
import com.lordara.service.DeviceModelService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 设备型号服务实现类
 * </p>
 *
 */
@Service
public class DeviceModelServiceImpl extends ServiceImpl<DeviceModelMapper, DeviceModel> implements DeviceModelService{
}
