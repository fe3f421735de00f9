package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.DeviceBrand;
import com.lordara.mapper.DeviceBrandMapper;
import com.lordara.service.DeviceBrandService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 设备品牌表 服务实现类
 * </p>
 *
 */
@Service
public class DeviceBrandServiceImpl extends ServiceImpl<DeviceBrandMapper, DeviceBrand> implements DeviceBrandService {

}
