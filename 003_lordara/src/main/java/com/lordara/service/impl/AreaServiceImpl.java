/*
 * Looks up project areas and resolves the area that a device loop belongs to. getByLoop chains
 * three lookups: loop code to device id, device id to area id, area id to area. Each step needs
 * the previous row to exist. findTopZone filters the mapper's family-area list down to areas with
 * parent id 0.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Area;
import com.lordara.mapper.AreaMapper;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.DeviceService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 区域表 服务实现类
 * </p>
 *
 */
@Service
public class AreaServiceImpl extends ServiceImpl<AreaMapper, Area> implements AreaService {

    @Resource
    private DeviceLoopService deviceLoopService;
    @Resource
    private DeviceService deviceService;


    @Override
    public List<Area> getProjectAllArea(Integer projectId) {
        // Only areas with enable = 1 are returned.
        return list(new QueryWrapper<Area>().eq("project_id", projectId).eq("enable", 1));
    }

    /**
     * 从区域列表中筛选出父ID为pid的直接子区域
     *
     * @param areas 区域列表
     * @param pid   父区域ID
     * @return 子区域列表
     */
    private List<Area> findFamilyChildrenAreas(List<Area> areas, Integer pid) {
        if (CollectionUtils.isEmpty(areas)) {
            return Collections.emptyList();
        }
        // Keeps only the direct children of pid, not deeper descendants. An area with a null pid
        // makes equals throw.
        return areas.stream().filter(area -> area.getPid().equals(pid)).collect(Collectors.toList());
    }

    @Override
    public Area getByLoop(String loopCode) {
        Integer deviceId = deviceLoopService.getByCode(loopCode).getDeviceId();
        Integer areaId = deviceService.getById(deviceId).getAreaId();
        return this.getById(areaId);
    }

    @Override
    public List<Area> findTopZone(Integer projectId) {
        // getPid() is unboxed for the comparison, so a null pid throws NullPointerException.
        return findFamilyAreas(projectId).stream().filter(area -> area.getPid() == 0).collect(Collectors.toList());
    }

    public List<Area> findFamilyAreas(Integer projectId) {
        return baseMapper.findFamilyAreas(projectId);
    }
}
