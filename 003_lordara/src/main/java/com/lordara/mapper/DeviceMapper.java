/*
 * Declares MyBatis-Plus mapper queries for devices on top of BaseMapper's CRUD methods, scoped
 * mostly by area and sometimes by project, id or name. Some return Device entities and others
 * return column-keyed maps for detail views. One method removes the device-to-area links of an
 * area, and the remaining methods only read.
 */
package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.lordara.entity.Device;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 设备表 Mapper 接口
 * </p>
 *
 */
public interface DeviceMapper extends BaseMapper<Device> {

    /**
     * All three filters are bound by name, and each row comes back as a map keyed by column rather
     * than as a Device.
     */
    List<Map<String, Object>> selectDeviceDetailsByArea(@Param("projectId") Integer projectId,
                                                        @Param("areaId") Integer areaId,
                                                        @Param("deviceType") Integer deviceType);

    /**
     * Filters by area id only and maps rows to Device entities instead of maps.
     */
    List<Device> selectDeviceDetailsByAreaToObj(@Param("areaId") Integer areaId);

    List<Map<String, Object>> selectDeviceDetailsByProject(@Param("projectId") Integer projectId);

    /**
     * @Description 根据区域id删除设备与区域的关联
     * @param areaId
     * @return int
     */
    int removeDeviceAreaMappingByArea(Integer areaId);

    /**
     * The project id and name are both bound by name, so the statement can combine them.
     */
    List<Map<String, Object>> getDevicesByName(@Param("projectId")Integer projectId,@Param("name") String name);

    /**
     * A single map is returned, so an unknown id gives null and several matching rows make MyBatis
     * throw.
     */
    Map<String, Object> getDevicesById(@Param("id") Integer deviceId);

    List<Map<String, Object>> allSecurityDevice(@Param("areaId") Integer areaId);

    List<Map<String, Object>> allSecurityEboxDevice(@Param("areaId") Integer areaId);

    /**
     * The get*Device methods below return Device entities for one area, while the all* and
     * *Details methods return maps.
     */
    List<Device> getTransformerDevice(@Param("areaId") Integer areaId);

    List<Device> getSecurityDevice(@Param("areaId") Integer areaId);

    List<Device> getCabinetDevice(@Param("areaId") Integer areaId);

    /**
     *
     * @Description 变压器详情
     * @param areaId
     */
    List<Map<String, Object>> transformerDetails(@Param("areaId") Integer areaId);

    /**
     *
     * @Description 低压进线柜详情
     * @param areaId
     */
    List<Map<String, Object>> lowVoltageFeederDetails(@Param("areaId") Integer areaId);

    List<Map> breakerInfo(Integer projectId);

    List<Device> getHighVoltageDevice(@Param("areaId") Integer areaId);

    List<Device> getOtherDevice(@Param("areaId") Integer areaId);

    List<Map<String, Object>> allEboxDevice(@Param("areaId") Integer areaId);

    List<Map<String, Object>> capacitorCompensationDetails(@Param("areaId") Integer areaId);
}
