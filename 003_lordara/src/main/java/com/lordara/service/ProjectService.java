/*
 * Extends MyBatis-Plus CRUD for Project with lookups between project ids, loop ids and db name
 * strings.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.Project;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface ProjectService extends IService<Project> {

    Integer getProjectIdByDbName(String dbName);

    String getProjectDb(Integer projectId);

    List<String> allDb();

    String getProjectDbByLoopId(Integer loopId);
}
