package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.Area;

import java.util.List;

/**
 * <p>
 * 区域表 Mapper 接口
 * </p>
 *
 */
public interface AreaMapper extends BaseMapper<Area> {

    /**
     * @Description 项目的所有区域
     * @params projectId
     * @return java.util.List<com.lordara.entity.Area>
     */
    List<Area> findFamilyAreas(Integer projectId);
}
