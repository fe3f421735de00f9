package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.Wiring;

/**
 * <p>
 * 接线配置 Mapper 接口
 * </p>
 *
 */
public interface WiringMapper extends BaseMapper<Wiring> {

}
