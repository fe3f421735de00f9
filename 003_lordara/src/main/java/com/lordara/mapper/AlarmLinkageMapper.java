package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.AlarmLinkage;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 告警联动表（告警的联动报警） Mapper 接口
 * </p>
 *
 */
@Component
public interface AlarmLinkageMapper extends BaseMapper<AlarmLinkage> {

}
