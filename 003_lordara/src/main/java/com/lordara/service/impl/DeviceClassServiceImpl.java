package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.DeviceClass;
import com.lordara.mapper.DeviceClassMapper;
import com.lordara.service.DeviceClassService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 设备分类 服务实现类
 * </p>
 *
 */
@Service
public class DeviceClassServiceImpl extends ServiceImpl<DeviceClassMapper, DeviceClass> implements DeviceClassService {

}
