/*
 * Declares device loop queries over the generic MyBatis-Plus CRUD for DeviceLoop, selecting loops
 * by area, project, device, code or type. Results come back as entity lists, a single loop, a
 * boxed area id, a JsonResult wrapper or nested maps for a tree, so callers handle each shape
 * differently.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.DeviceLoop;
import com.lordara.util.JsonResult;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceLoopService extends IService<DeviceLoop> {

    /**
     * Takes an area id, plus a loop type filter (null: every type).
     */
    List<DeviceLoop> listByArea(Integer areaId, DeviceLoop.LoopType loopType);

    DeviceLoop getByCode(String loopCode);

    List<DeviceLoop> listByDevice(Integer deviceId);

    List<DeviceLoop> listByProject(Integer projectId);

    List<DeviceLoop> mainLoopByProject(Integer projectId);

    boolean addDeviceLoop(DeviceLoop deviceLoop);

    /**
     * Needs both loopCode and projectId and returns a boxed Integer, so a null result is allowed
     * by the type.
     */
    Integer getAreaId(String loopCode, Integer projectId);

    JsonResult listByDevices(List<Integer> deviceIds);

    List<DeviceLoop> outLoopByProject(Integer projectId);

    List<DeviceLoop> sensorLoopByProject(Integer projectId);

    /**
     * 获取园区基本信息监测的电能表回路
     */
    DeviceLoop sensorLoopByArea(Integer areaId);
    /**
     * The type here is a plain Integer, while listByArea takes the nested DeviceLoop.LoopType; the
     * signatures do not tie the two together.
     */
    DeviceLoop sensorLoopByType(Integer areaId, Integer type);

    List<DeviceLoop> specialLoopByProject(Integer projectId);

    /**
     * 园区/区域公共回路
     */
    List<DeviceLoop> commonLoopsByAid(Integer areaId);

    List<DeviceLoop> commonLoopsByProject(Integer projectId);
    /**
     * 区域特殊回路
     */
    List<DeviceLoop> specialLoopByArea(Integer areaId);

    /**
     * 主电源回路
     */
    List<DeviceLoop> mainLoopByArea(Integer areaId);

    /**
     * 回路树形结构
     */
    List<Map<String, Object>> loopsTreeByArea(Integer areaId);

    List<DeviceLoop> areaMasterLoop(Integer areaId);
}
