/*
 * Declares MyBatis-Plus mapper queries for device loops on top of BaseMapper's CRUD methods. They
 * select loops by area, area with sub-areas, project, device list or loop type. Variants either
 * return every loop or leave out inbound loops, or return only inbound and outbound loops.
 */
package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.DeviceLoop;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备回路表 Mapper 接口
 * </p>
 *
 */
public interface DeviceLoopMapper extends BaseMapper<DeviceLoop> {

    /**
     * Both arguments are bound by the names area and loopType, so the statement can filter on the
     * enum value.
     */
    List<DeviceLoop> listByArea(@Param("area") Integer area, @Param("loopType") DeviceLoop.LoopType loopType);

    /**
     * 查找区域及其下级的所有回路
     * @param area
     */
    List<DeviceLoop> listByAreas(Integer area);

    /**
     * 查找工程的所有回路
     * @param projectId
     */
    List<DeviceLoop> listByProject(Integer projectId);

    /**
     * Returns one loop for a single area; findSensorLoops does the same for a list of area ids.
     */
    DeviceLoop findSensorLoop(Integer areaId);

    List<DeviceLoop> findSensorLoops(List<Integer> areaIds);

    /**
     * The result is a boxed Integer, so a lookup with no matching row yields null rather than
     * zero.
     */
    Integer getAid(@Param("addr") String addr, @Param("projectId") Integer projectId);

    List<DeviceLoop> listByDevices(List<Integer> deviceList);

    /**
     * 查询所有出线
     * @param projectId
     */
    List<DeviceLoop> listOutLoopByProject(Integer projectId);

    List<DeviceLoop> listByProjectExceptIN(Integer projectId);

    List<DeviceLoop> inAndOutListByArea(@Param("area") Integer area);

    List<DeviceLoop> inAndOutListByProject(Integer projectId);

    /**
     * The id is bound under the name area, not areaId, as in listByArea and inAndOutListByArea.
     */
    List<DeviceLoop> listByAreaExceptIN(@Param("area") Integer areaId);

    /**
     * 根据区域id查找对应的传感器回路
     * @param areaId 区域Id
     * @param loopTypeId 传感器回路的类型
     * @return 传感器回路
     */
    DeviceLoop findSensorLoopByType(Integer areaId,Integer loopTypeId);


}
