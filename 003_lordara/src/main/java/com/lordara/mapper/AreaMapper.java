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
     * @Description 当前区域的可见区域（包含自己）
     * @params areaId
     * @return java.util.List<com.lordara.entity.Area>
     */
    List<Area> findFamilyAreas(Integer areaId);
}
