package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.Project;

/**
 * <p>
 * 工程表 Mapper 接口
 * </p>
 *
 */
public interface ProjectMapper extends BaseMapper<Project> {

    /**
     * 通过id关联回路表查询工程
     * @param loopId
     */
    Project findProjectByDeviceLoopId(Integer loopId);
}
