package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.DeviceCategory;
import com.lordara.mapper.DeviceCategoryMapper;
import com.lordara.service.DeviceCategoryService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 设备类型 服务实现类
 * </p>
 *
 */
@Service
public class DeviceCategoryServiceImpl extends ServiceImpl<DeviceCategoryMapper, DeviceCategory> implements DeviceCategoryService {

}
