/*
 * Resolves projects to and from their Influx database names on top of MyBatis-Plus ServiceImpl,
 * whose getOne, getById and list read the project table.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Project;
import com.lordara.mapper.ProjectMapper;
import com.lordara.service.AreaService;
import com.lordara.service.ProjectService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends ServiceImpl<ProjectMapper, Project> implements ProjectService {

    @Resource
    private AreaService areaService;

    @Override
    public Integer getProjectIdByDbName(String dbName) {
        // limit 1 stops getOne from failing when several projects share a database name. An
        // unknown name yields -1 instead of null.
        Project project = this.getOne(
                new QueryWrapper<Project>()
                        .eq("influx_db_name", dbName)
                        .last("limit 1")
        );
        if (project == null) return -1;
        return project.getProjectId();
    }

    @Override
    public String getProjectDb(Integer projectId) {
        // getById returns null for an unknown id, so a missing project surfaces here as a
        // NullPointerException.
        return this.getById(projectId).getInfluxDbName();
    }

    @Override
    public List<String> allDb() {
        // One name per project row, in the order list returns them.
        return this.list().stream().map(Project::getInfluxDbName).collect(Collectors.toList());
    }

    @Override
    public String getProjectDbByLoopId(Integer deviceLoopId) {
        return baseMapper.findProjectByDeviceLoopId(deviceLoopId).getInfluxDbName();
    }
}
