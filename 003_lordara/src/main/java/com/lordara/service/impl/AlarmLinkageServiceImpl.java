package com.lordara.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.AlarmLinkage;
import com.lordara.mapper.AlarmLinkageMapper;
import com.lordara.service.AlarmLinkageService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 报警联动策略 服务实现类
 * </p>
 *
 */
@Service
public class AlarmLinkageServiceImpl extends ServiceImpl<AlarmLinkageMapper, AlarmLinkage> implements AlarmLinkageService {

}
