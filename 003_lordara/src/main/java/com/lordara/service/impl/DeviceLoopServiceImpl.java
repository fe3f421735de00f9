/*
 * Spring service that reads and writes device loops through MyBatis-Plus, mostly by handing each
 * call to a custom mapper query or a built query wrapper. Project-wide main and sensor loop
 * lookups first ask the area service for the project's top zones and then query loops for those
 * zones. loopsTreeByArea joins three sources: the area's devices, all device types and the area's
 * IN/OUT loops. The result is one map per device. The class keeps no state of its own beyond the
 * injected services.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Area;
import com.lordara.entity.Device;
import com.lordara.entity.DeviceLoop;
import com.lordara.entity.DeviceType;
import com.lordara.mapper.DeviceLoopMapper;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.DeviceService;
import com.lordara.service.DeviceTypeService;
import com.lordara.util.JsonResult;
import com.lordara.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 回路服务实现类
 * </p>
 *
 */
@Service
public class DeviceLoopServiceImpl extends ServiceImpl<DeviceLoopMapper, DeviceLoop> implements DeviceLoopService {
    @Resource
    private AreaService areaService;
    @Resource
    private DeviceService deviceService;
    @Resource
    private DeviceTypeService deviceTypeService;

    @Override
    public List<DeviceLoop> listByArea(Integer areaId, DeviceLoop.LoopType type) {
        return baseMapper.listByArea(areaId, type);
    }

    @Override
    public DeviceLoop getByCode(String code) {
        // code is the whole loop_url or its end after a "/" (the loop without the MAC), so a code
        // that only begins a longer address does not match. MyBatis-Plus getOne throws if more
        // than one row matches, and returns null if none match.
        return getOne(new QueryWrapper<DeviceLoop>().and(w -> w.eq("loop_url", code).or().likeLeft("loop_url", "/" + code)));
    }

    @Override
    public List<DeviceLoop> listByDevice(Integer deviceId) {
        return list(new QueryWrapper<DeviceLoop>().eq("device_id", deviceId));
    }

    @Override
    public List<DeviceLoop> listByProject(Integer projectId) {
        return baseMapper.listByProject(projectId);
    }

    @Override
    public List<DeviceLoop> mainLoopByProject(Integer projectId) {
        List<Area> topZone = areaService.findTopZone(projectId);
        // A null or empty zone list returns an immutable empty list without querying loops.
        if (CollectionUtils.isEmpty(topZone)) return Collections.emptyList();
        // Fetches IN loops zone by zone, one query per zone, and merges the lists pairwise with
        // ListUtil::addAll. With a single zone, reduce yields that zone's list directly.
        return topZone.stream()
                .map(a -> listByArea(a.getAreaId(), DeviceLoop.LoopType.IN))
                .reduce(ListUtil::addAll).orElse(Collections.emptyList());
    }

    @Override
    public boolean addDeviceLoop(DeviceLoop deviceLoop) {
        return save(deviceLoop);
    }

    @Override
    public Integer getAreaId(String loopCode, Integer projectId) {
        return baseMapper.getAid(loopCode, projectId);
    }

    @Override
    public JsonResult listByDevices(List<Integer> deviceIds) {
        // Wraps the mapper's loop list in a success result under the key "deviceLoops".
        return JsonResult.success().addData("deviceLoops", baseMapper.listByDevices(deviceIds));
    }

    @Override
    public List<DeviceLoop> outLoopByProject(Integer projectId) {
        return baseMapper.listOutLoopByProject(projectId);
    }

    @Override
    public List<DeviceLoop> sensorLoopByProject(Integer projectId) {
        List<Area> topZone = areaService.findTopZone(projectId);
        // Same guard as mainLoopByProject, so the mapper never receives an empty id list.
        if (CollectionUtils.isEmpty(topZone)) return Collections.emptyList();
        // All zone ids go into one list, so sensor loops are fetched in a single mapper call.
        // mapToInt unboxes each id, so a zone with a null areaId throws NullPointerException.
        return baseMapper.findSensorLoops(topZone.stream()
                .mapToInt(Area::getAreaId)
                .boxed()
                .collect(Collectors.toList()));
    }

    @Override
    public DeviceLoop sensorLoopByArea(Integer areaId) {
        return baseMapper.findSensorLoop(areaId);
    }

    @Override
    public DeviceLoop sensorLoopByType(Integer areaId, Integer typeId) {
        return baseMapper.findSensorLoopByType(areaId, typeId);
    }

    @Override
    public List<DeviceLoop> specialLoopByProject(Integer projectId) {
        return baseMapper.listByProjectExceptIN(projectId);
    }

    @Override
    public List<DeviceLoop> commonLoopsByAid(Integer areaId) {
        return baseMapper.inAndOutListByArea(areaId);
    }

    @Override
    public List<DeviceLoop> commonLoopsByProject(Integer projectId) {
        return baseMapper.inAndOutListByProject(projectId);
    }

    @Override
    public List<DeviceLoop> specialLoopByArea(Integer areaId) {
        return baseMapper.listByAreaExceptIN(areaId);
    }


    @Override
    public List<DeviceLoop> mainLoopByArea(Integer areaId) {
        // Same as listByArea with IN. areaMasterLoop below narrows this further to rows with pid
        // 0.
        return listByArea(areaId, DeviceLoop.LoopType.IN);
    }

    @Override
    public List<Map<String, Object>> loopsTreeByArea(Integer areaId) {
        //通过区域id获取设备列表
        List<Device> devices = deviceService.commonDeviceListByAreaId(areaId);
        // An area with no devices returns null rather than an empty list, so callers must check
        // for null.
        if (!devices.isEmpty()) {
            List<DeviceType> deviceTypeList = deviceTypeService.list();
            // Loads every device type for lookup. Collectors.toMap throws IllegalStateException on
            // a duplicate type id, and the name map below throws NullPointerException if any
            // device name is null.
            Map<Integer, DeviceType> deviceTypeMap = deviceTypeList.stream().collect(Collectors.toMap(DeviceType::getDeviceTypeId, Function.identity()));
            //通过设备id获取设备名称
            Map<Integer, String> deviceNameMap = devices.stream()
                    .collect(Collectors.toMap(Device::getDeviceId, Device::getDeviceName));

            //通过区域id获取回路列表
            List<DeviceLoop> deviceLoops = baseMapper.inAndOutListByArea(areaId);
            //通过回路设备id分组
            Map<Integer, List<DeviceLoop>> deviceLoopListMapGroupByDeviceId = deviceLoops.stream()
                    .collect(Collectors.groupingBy(DeviceLoop::getDeviceId));

            //最后结果
            List<Map<String, Object>> deviceLoopListMapGroupByDeviceName = new ArrayList<>(deviceLoopListMapGroupByDeviceId.size());
            //最后结果数据填充
            devices.forEach(t -> {
                //每个设备一项：设备名称、该设备id对应的回路列表和设备类型名称
                Map<String, Object> map = new HashMap<>(4);
                map.put("deviceName", deviceNameMap.get(t.getDeviceId()));
                map.put("deviceLoopList", deviceLoopListMapGroupByDeviceId.get(t.getDeviceId()));
                // Throws NullPointerException if a device's type id is missing from the loaded
                // types.
                map.put("type", deviceTypeMap.get(t.getDeviceTypeId()).getDeviceTypeName());
                // groupingBy makes no key for devices without loops, so those devices are dropped.
                // For example, with devices 1 and 2 and loops only for device 1, one entry is
                // returned. Loops whose device is not in the list never appear, and a loop with a
                // null deviceId makes groupingBy throw.
                if (map.get("deviceLoopList") != null) {
                    deviceLoopListMapGroupByDeviceName.add(map);
                }
            });
            // Entries follow the order of the device list from the device service.
            return deviceLoopListMapGroupByDeviceName;
        } else {
            return null;
        }

    }

    @Override
    public List<DeviceLoop> areaMasterLoop(Integer areaId) {
        // Area master loops are the IN loops of the area whose pid is 0.
        return list(new QueryWrapper<DeviceLoop>()
                .eq("aid",areaId)
                .eq("pid",0)
                .eq("loop_type", DeviceLoop.LoopType.IN));
    }
}
