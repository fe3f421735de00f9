/*
 * Declares the device service contract over the generic MyBatis-Plus CRUD for Device: listings,
 * counts per class, trees and detail maps, most of them scoped by an area or project id. Return
 * shapes vary between entity lists, string-keyed maps, the PageResult and JsonResult wrappers and
 * a DeviceTree, so each caller handles its own shape.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.Device;
import com.lordara.entity.DeviceTree;
import com.lordara.entity.PageRequest;
import com.lordara.util.JsonResult;
import com.lordara.util.PageResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface DeviceService extends IService<Device> {

    PageResult pageQueryByAreaId(PageRequest pageRequest, Integer areaId);

    List<Device> selectByAreaId(Integer areaId);

    List<Device> commonDeviceListByAreaId(Integer areaId);

    List<Device> selectByProjectId(Integer projectId);

    /**
     * 区域安防设备列表
     */
    List<Map<String, Object>> securityDeviceListByArea(Integer areaId);

    /**
     * 手动添加设备
     */
    boolean addDevice(Device device);

    /**
     * 设备类型与数量(饼图)
     */
    List<Map<String, Object>> deviceClassNumbers(Integer areaId);

    List<Map<String, Object>> deviceClassNumbersByProject(Integer projectId);


    /**
     * Declared beside the updateById inherited from IService; the two are distinct methods, so
     * callers must pick one deliberately.
     */
    boolean updateDeviceById(Device device);

    PageResult pageQueryByProjectId(PageRequest pageRequest, Integer projectId);

    List<Device> selectByClass(Integer projectId, Integer classId);

    Map<String, Object> selectByAreaIdAndGroupClass(Integer areaId);


    List<Map<String, Object>> selectDeviceDetailsByArea(Integer projectId, Integer areaId, Integer deviceCategoryId);

    /**
     * Returns the concrete ArrayList type, unlike the List returns elsewhere, while
     * getDeviceTreeByProject takes the same projectId parameter and returns a DeviceTree instead.
     */
    ArrayList<Map<String, Object>> getDeviceTree(Integer projectId);

    List<Map<String, Object>> getDevicesByName(Integer projectId, String name);

    Map<String, Object> getDevicesById(Integer deviceId);

    Map<String, Object> groupAllDevice(Integer areaId);

    void removeDeviceArea(Integer areaId);

    DeviceTree getDeviceTreeByProject(Integer projectId);

    DeviceTree getDeviceTreeByArea(Integer areaId);

    List<Map<String, Object>> detailsByProject(Integer projectId);

    List<Map<String, Object>> securityAndEbox(Integer areaId);

    List<Map<String, Object>> eboxList(Integer areaId);

    /**
     * 园区基本信息监测的电能表设备
     */
    JsonResult getTSCDeviceByArea(Integer areaId);

    /**
     * 变压器设备列表
     */
    List<Map<String, Object>> transformerDetails(Integer areaId);

    /**
     * 低压进线（PT）柜（一、二段）设备列表
     */
    List<Map<String, Object>> lowVoltageFeederDetails(Integer areaId);

    /**
     * Takes no scope parameter, unlike the other queries here, and the next method likewise.
     */
    List<Device> allDevice();

    List<Device> allGatewayDevice();

    /**
     * 变压器负载率
     */
    JsonResult transformerGrade(Integer areaId);

    /**
     * 电容补偿电压电流
     */
    JsonResult CapacitorCompensation(Integer areaId);
    /**
     * 根据项目获取变压器容量设备列表
     */
    JsonResult getTransformerCapacityByProjectId(Integer projectId);
    /**
     * 根据区域获取变压器容量设备列表
     */
    JsonResult getTransformerCapacityByAreaId(Integer areaId);

}
