/*
 * Loads wiring rows for one area or for every area of a project, sorted ascending by the orders
 * column, and turns each row into a map of area id, area name, description and uploaded file URL.
 * It is a concrete MyBatis-Plus ServiceImpl and calls AreaService and UploadFileService once per
 * row to resolve names and URLs.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Area;
import com.lordara.entity.Wiring;
import com.lordara.mapper.WiringMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class WiringService extends ServiceImpl<WiringMapper, Wiring> {

    @Resource
    private AreaService areaService;
    @Resource
    private UploadFileService uploadFileService;

    /**
     * Uses in() with a single id, which matches the same rows as an equality test on area_id.
     */
    public List<Map<String, Object>> wiringByArea(Integer areaId) {
        List<Wiring> wiringList = this.list(new QueryWrapper<Wiring>()
                .in("area_id", areaId).orderByAsc("orders"));
        return wiringList.stream().map(w -> new HashMap<String, Object>(){{
            put("areaId", w.getAreaId());
            // Relies on each row's area_id and file_id pointing at existing rows, since both
            // getById results are dereferenced directly; n rows cost 2n extra lookups.
            put("areaName", areaService.getById(w.getAreaId()).getAreaName());
            put("name", w.getDiagramDesc());
            put("url", uploadFileService.getById(w.getFileId()).getUploadFileUrl());
        }}).collect(Collectors.toList());
    }

    /**
     * Collects the project's area ids and then fetches their wiring in one query: areas 3 and 7
     * give area_id IN (3, 7), sorted by orders across both areas rather than per area.
     */
    public List<Map<String, Object>> wiringTree(Integer projectId) {
        List<Integer> areaIds = areaService.getProjectAllArea(projectId).stream().map(Area::getAreaId).collect(Collectors.toList());
        // A project without areas has no wiring; an empty in() would not be valid SQL.
        if (areaIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<Wiring> wiringList = this.list(new QueryWrapper<Wiring>()
                .in("area_id", areaIds).orderByAsc("orders"));
        if (CollectionUtils.isEmpty(wiringList)) {
            return Collections.emptyList();
        }
        return wiringList.stream().map(w -> new HashMap<String, Object>(){{
            put("areaId", w.getAreaId());
            put("areaName", areaService.getById(w.getAreaId()).getAreaName());
            put("name", w.getDiagramDesc());
            put("url", uploadFileService.getById(w.getFileId()).getUploadFileUrl());
        }}).collect(Collectors.toList());
    }
}
