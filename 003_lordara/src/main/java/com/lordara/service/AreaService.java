/*
 * Extends the generic MyBatis-Plus CRUD for Area with lookups by project id and by loop code
 * string.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.Area;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface AreaService extends IService<Area> {

    List<Area> getProjectAllArea(Integer projectId);

    Area getByLoop(String loopCode);

    List<Area> findTopZone(Integer projectId);

}
