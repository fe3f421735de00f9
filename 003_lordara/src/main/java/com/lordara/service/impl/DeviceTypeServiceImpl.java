/*
 * Provides the standard MyBatis-Plus CRUD operations for DeviceType rows through DeviceTypeMapper,
 * adding no methods.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.DeviceType;
import com.lordara.mapper.DeviceTypeMapper;
import com.lordara.service.DeviceTypeService;

import org.springframework.stereotype.Service;

@Service
public class DeviceTypeServiceImpl extends ServiceImpl<DeviceTypeMapper, DeviceType> implements DeviceTypeService {
}
