/*
 * Serves device records through MyBatis-Plus. Simple reads and writes go straight to the inherited
 * ServiceImpl methods or to custom DeviceMapper queries. The grouping methods load devices by area
 * or project and regroup them in memory by category, class and type ids. Names and rows for those
 * ids come from the injected DeviceCategoryService, DeviceClassService and DeviceTypeService,
 * either one lookup per id or one listByIds per level. The transformer methods scan the
 * device_details text of class-1 devices for a quoted key and read the quoted value that follows
 * it.
 */
package com.lordara.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Device;
import com.lordara.entity.DeviceCategory;
import com.lordara.entity.DeviceClass;
import com.lordara.entity.DeviceTree;
import com.lordara.entity.DeviceType;
import com.lordara.entity.PageRequest;
import com.lordara.mapper.DeviceMapper;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceCategoryService;
import com.lordara.service.DeviceClassService;
import com.lordara.service.DeviceService;
import com.lordara.service.DeviceTypeService;
import com.lordara.util.JsonResult;
import com.lordara.util.PageResult;
import com.lordara.util.PageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DeviceServiceImpl extends ServiceImpl<DeviceMapper, Device> implements DeviceService {


    @Resource
    private DeviceClassService deviceClassService;

    @Resource
    private DeviceTypeService deviceTypeService;

    @Resource
    private DeviceCategoryService deviceCategoryService;

    @Resource
    private AreaService areaService;

    @Override
    public boolean addDevice(Device device) {
        return this.save(device);
    }

    @Override
    public boolean updateDeviceById(Device device) {
        return this.updateById(device);
    }

    @Override
    public List<Map<String, Object>> securityDeviceListByArea(Integer areaId) {
        return baseMapper.allSecurityDevice(areaId);
    }

    @Override
    public List<Device> selectByAreaId(Integer areaId) {
        return this.list(new QueryWrapper<Device>().eq("area_id", areaId));
    }

    @Override
    public List<Device> commonDeviceListByAreaId(Integer areaId) {
        // Keeps the area's devices whose class id is neither 1 nor 7. Rows with a null class id
        // are dropped as well, since SQL NOT IN never matches null.
        return this.list(new LambdaQueryWrapper<Device>().eq(Device::getAreaId, areaId).notIn(Device::getDeviceClassId, 1, 7));
    }

    @Override
    public PageResult pageQueryByAreaId(PageRequest pageRequest, Integer areaId) {
        int pageNum = pageRequest.getPageNum();
        int pageSize = pageRequest.getPageSize();
        IPage<Device> page = new Page<>(pageNum, pageSize);
        // selectPage returns the requested page of the area's devices, which PageUtils converts to
        // the PageResult handed back.
        page = baseMapper.selectPage(page, new QueryWrapper<Device>().eq("area_id", areaId));
        return PageUtils.getPageResult(page);
    }

    @Override
    public List<Device> selectByClass(Integer projectId, Integer classId) {
        return this.list(new QueryWrapper<Device>().eq("project_id", projectId).eq("device_class_id", classId));
    }

    @Override
    public List<Device> selectByProjectId(Integer projectId) {
        return this.list(new QueryWrapper<Device>().eq("project_id", projectId));
    }

    @Override
    public PageResult pageQueryByProjectId(PageRequest pageRequest, Integer projectId) {
        int pageNum = pageRequest.getPageNum();
        int pageSize = pageRequest.getPageSize();
        IPage<Device> page = new Page<>(pageNum, pageSize);
        page = baseMapper.selectPage(page, new QueryWrapper<Device>().eq("project_id", projectId));
        return PageUtils.getPageResult(page);
    }

    /**
     * Maps each device class name to the area's devices in that class. Devices are grouped first,
     * then one getOne query per distinct class id reads the name. A class id with no row ends in
     * NullPointerException, and two classes sharing a name keep only one of the groups. Example:
     * devices in classes 2, 2 and 5 give two keys, one holding two devices.
     */
    @Override
    public Map<String, Object> selectByAreaIdAndGroupClass(Integer areaId) {
        Map<String, Object> res = new HashMap<>();
        List<Device> devices = selectByAreaId(areaId);
        Map<Integer, List<Device>> groupByClassId = devices.stream().collect(Collectors.groupingBy(Device::getDeviceClassId));

        for (Integer classId : groupByClassId.keySet()) {
            String deviceClassName = deviceClassService.getOne(new QueryWrapper<DeviceClass>().eq("device_class_id", classId)).getDeviceClassName();
            res.put(deviceClassName, groupByClassId.get(classId));
        }
        return res;
    }

    @Override
    public List<Map<String, Object>> selectDeviceDetailsByArea(Integer projectId, Integer areaId, Integer deviceCategoryId) {
        return baseMapper.selectDeviceDetailsByArea(projectId, areaId, deviceCategoryId);
    }

    /**
     * Builds a list with one map per device class. Each map holds the class's bean properties, its
     * devices under "devices" and a "types" list of type maps that carry their own "devices".
     * Class and type rows come from listByIds on the ids read off the project's devices.
     */
    @Override
    public ArrayList<Map<String, Object>> getDeviceTree(Integer projectId) {

        // 获取层级信息
        List<Device> devices = this.selectByProjectId(projectId);
        List<Integer> typeIds = devices.stream().map(Device::getDeviceTypeId).collect(Collectors.toList());
        List<Integer> classIds = devices.stream().map(Device::getDeviceClassId).collect(Collectors.toList());
        List<DeviceClass> deviceClasses = deviceClassService.listByIds(classIds);
        List<DeviceType> deviceTypes = deviceTypeService.listByIds(typeIds);

        // Types are keyed by their own class id, so a type whose class is not among the listed
        // classes is fetched but never attached.
        Map<Integer, List<DeviceType>> typeNameGroup = deviceTypes.stream().collect(Collectors.groupingBy(DeviceType::getDeviceClassId));
        Map<Integer, List<Device>> classGroup = devices.stream().collect(Collectors.groupingBy(Device::getDeviceClassId));
        Map<Integer, List<Device>> typeGroup = devices.stream().collect(Collectors.groupingBy(Device::getDeviceTypeId));


        ArrayList<Map<String, Object>> objects = new ArrayList<>();
        for (DeviceClass deviceClass : deviceClasses) {
            Map<String, Object> classMap = BeanUtil.beanToMap(deviceClass);
            // Each listed class was found through some device's class id, so this lookup always
            // yields at least that device.
            classMap.put("devices", classGroup.get(deviceClass.getDeviceClassId()));
            List<DeviceType> typeList = typeNameGroup.get(deviceClass.getDeviceClassId());
            ArrayList<Map<String, Object>> types = new ArrayList<>();
            // A class with no matching type rows gets an empty "types" list rather than null.
            if (typeList != null) {
                for (DeviceType deviceType : typeList) {
                    Map<String, Object> typeMap = BeanUtil.beanToMap(deviceType);
                    // typeGroup spans every class, so a type's device list is looked up by type id
                    // alone.
                    typeMap.put("devices", typeGroup.get(deviceType.getDeviceTypeId()));
                    types.add(typeMap);
                }
            }
            classMap.put("types", types);
            objects.add(classMap);
        }
        return objects;
    }

    /**
     * Builds the category, class and type tree from all devices of the project.
     */
    @Override
    public DeviceTree getDeviceTreeByProject(Integer projectId) {
        return getDeviceTree(this.list(new QueryWrapper<Device>().eq("project_id", projectId)));
    }

    /**
     * Builds the same tree from the devices that selectDeviceDetailsByAreaToObj returns for the
     * area.
     */
    @Override
    public DeviceTree getDeviceTreeByArea(Integer areaId) {
        // 获取层级信息
        return getDeviceTree(baseMapper.selectDeviceDetailsByAreaToObj(areaId));
    }

    @Override
    public List<Map<String, Object>> securityAndEbox(Integer areaId) {
        return baseMapper.allSecurityEboxDevice(areaId);
    }

    @Override
    public List<Map<String, Object>> eboxList(Integer areaId) {
        return baseMapper.allEboxDevice(areaId);
    }

    @Override
    public List<Map<String, Object>> detailsByProject(Integer projectId) {
        return baseMapper.selectDeviceDetailsByProject(projectId);
    }

    /**
     * Assembles a DeviceTree from a device list. Each level's rows are loaded with one listByIds
     * over the distinct ids found on the devices, then linked bottom-up. Types get their devices,
     * classes get their types and devices, and categories get their classes and devices.
     * Collectors.groupingBy throws NullPointerException if any device has a null category, class
     * or type id.
     */
    private DeviceTree getDeviceTree(List<Device> devices) {
        DeviceTree deviceTree = new DeviceTree();
        Map<Integer, List<Device>> categoryMap = devices.stream().collect(Collectors.groupingBy(Device::getDeviceCategoryId));
        Set<Integer> categoryIds = categoryMap.keySet();
        List<DeviceCategory> deviceCategories = deviceCategoryService.listByIds(categoryIds);
        Map<Integer, List<Device>> classMap = devices.stream().collect(Collectors.groupingBy(Device::getDeviceClassId));
        Set<Integer> classIds = classMap.keySet();
        List<DeviceClass> deviceClasses = deviceClassService.listByIds(classIds);
        Map<Integer, List<Device>> typeMap = devices.stream().collect(Collectors.groupingBy(Device::getDeviceTypeId));
        Set<Integer> typeIds = typeMap.keySet();
        List<DeviceType> typeList = deviceTypeService.listByIds(typeIds);
        // Types receive their devices before classes take them, because the classes hold these
        // same DeviceType objects.
        for (DeviceType deviceType : typeList) {
            deviceType.setDevices(typeMap.get(deviceType.getDeviceTypeId()));
        }
        deviceClasses.forEach((deviceClass) -> {
            Map<Integer, List<DeviceType>> deviceTypeMap = typeList.stream().collect(Collectors.groupingBy(DeviceType::getDeviceClassId));
            Integer deviceClassId = deviceClass.getDeviceClassId();
            // A class with no listed type gets null here rather than an empty list.
            deviceClass.setDeviceTypes(deviceTypeMap.get(deviceClassId));
            deviceClass.setDevices(classMap.get(deviceClassId));
        });
        for (DeviceCategory deviceCategory : deviceCategories) {
            Integer deviceCategoryId = deviceCategory.getDeviceCategoryId();
            Map<Integer, List<DeviceClass>> map = deviceClasses.stream().collect(Collectors.groupingBy(DeviceClass::getDeviceCategoryId));
            // A category whose id matches no class gets null deviceClasses.
            deviceCategory.setDeviceClasses(map.get(deviceCategoryId));
            deviceCategory.setDevices(categoryMap.get(deviceCategoryId));
        }
        deviceTree.setDeviceCategories(deviceCategories);
        // The flat input list stays on the tree beside the category hierarchy.
        deviceTree.setDevices(devices);
        return deviceTree;
    }

    @Override
    public List<Map<String, Object>> getDevicesByName(Integer projectId, String name) {
        return baseMapper.getDevicesByName(projectId, name);
    }

    @Override
    public Map<String, Object> getDevicesById(Integer deviceId) {
        return baseMapper.getDevicesById(deviceId);
    }

    @Override
    public void removeDeviceArea(Integer areaId) {
        baseMapper.removeDeviceAreaMappingByArea(areaId);
    }

    /**
     * Returns category name, then class name, then the area's devices in that class, using one
     * getById per category and per class. Both levels run in parallel streams, so the maps written
     * from them are ConcurrentHashMaps. Those maps reject null keys and values, so a null name
     * throws NullPointerException. An area with no devices gives an empty map.
     */
    @Override
    public Map<String, Object> groupAllDevice(Integer areaId) {
        Map<String, Object> result = new ConcurrentHashMap<>(10);
        List<Device> devices = this.selectByAreaId(areaId);
        if (!devices.isEmpty()) {
            Map<Integer, List<Device>> categoryGroup = devices.stream().collect(Collectors.groupingBy(Device::getDeviceCategoryId));
            categoryGroup.keySet().parallelStream().forEach(categoryId -> {
                Map<String, Object> classMap = new ConcurrentHashMap<>(10);
                String name = deviceCategoryService.getById(categoryId).getName();
                List<Device> categoryValue = categoryGroup.get(categoryId);
                Map<Integer, List<Device>> classGroup = categoryValue.stream().collect(Collectors.groupingBy(Device::getDeviceClassId));
                classGroup.keySet().parallelStream().forEach(classId -> {
                    String deviceClassName = deviceClassService.getById(classId).getDeviceClassName();
                    List<Device> classValue = classGroup.get(classId);
                    classMap.put(deviceClassName, classValue);
                });
                // classMap is complete here because the inner parallel forEach returns only after
                // every class has been put.
                result.put(name, classMap);
            });
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> deviceClassNumbers(Integer areaId) {
        List<Device> devices = this.selectByAreaId(areaId);
        return deviceClassNumbers(devices);
    }

    @Override
    public List<Map<String, Object>> deviceClassNumbersByProject(Integer projectId) {
        List<Device> devices = this.selectByProjectId(projectId);
        return deviceClassNumbers(devices);
    }

    /**
     * Counts devices per class id and names each class, dropping ids of zero or below. Example:
     * three devices of class 2 and one of class 0 give a single entry with num 3 and the class-2
     * name as type. Null or empty input returns an immutable empty list.
     */
    private List<Map<String, Object>> deviceClassNumbers(List<Device> devices) {
        if (CollectionUtils.isEmpty(devices)) {
            return Collections.emptyList();
        }

        return devices.stream().collect(Collectors.groupingBy(Device::getDeviceClassId))
                .entrySet()
                .stream()
                .filter((entry) -> entry.getKey() > 0)
                .map(entry -> new HashMap<String, Object>() {
                    {
                        put("num", entry.getValue().size());
                        put("type", deviceClassService.getById(entry.getKey()).getDeviceClassName());
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Bundles six area queries from the mapper into one success result, each under its own key.
     * The queries run one after another in the order listed.
     */
    @Override
    public JsonResult getTSCDeviceByArea(Integer areaId) {
        return JsonResult.success()
                .addData("transformerDevice", baseMapper.getTransformerDevice(areaId))
                .addData("securityDevice", baseMapper.getSecurityDevice(areaId))
                .addData("cabinetDevice", baseMapper.getCabinetDevice(areaId))
                .addData("lowVoltageFeederDetails", baseMapper.lowVoltageFeederDetails(areaId))
                .addData("highVoltageDevice", baseMapper.getHighVoltageDevice(areaId))
                .addData("otherDevice", baseMapper.getOtherDevice(areaId));
    }


    @Override
    public List<Map<String, Object>> transformerDetails(Integer areaId) {
        return baseMapper.transformerDetails(areaId);
    }

    @Override
    public List<Map<String, Object>> lowVoltageFeederDetails(Integer areaId) {
        return baseMapper.lowVoltageFeederDetails(areaId);
    }

    @Override
    public List<Device> allDevice() {
        return this.list();
    }

    @Override
    public List<Device> allGatewayDevice() {
        // Selects devices whose device_category_id is 3.
        return this.list(new QueryWrapper<Device>().eq("device_category_id",3));
    }


    /**
     * Returns the value of the first "额定电压" entry found in the device_details of the area's
     * class-1 devices, or a fail result if no device has one. The key is searched with its quotes
     * and must start after index 0. A null device_details throws NullPointerException.
     */
    @Override
    public JsonResult transformerGrade(Integer areaId) {
        List<Device> devices = baseMapper.selectList(new QueryWrapper<Device>().eq("device_class_id",1).eq("area_id",areaId));
        for (int i = 0; i < devices.size(); i++) {
            String s = devices.get(i).getDeviceDetails();
            if(s.indexOf("\"额定电压\"") > 0){
                // Adding 7 passes the 6-character quoted key and one more character, then the
                // value is read between the next two quotes. For "额定电压":"10kV", s starts at
                // "10kV", temp starts at 10kV" and finalS is 10kV.
                s = s.substring(s.indexOf("\"额定电压\"")+7);
                String temp = s.substring(s.indexOf("\"")+1, s.length());
                Integer num = temp.indexOf("\"");
                String finalS = temp.substring(0, num);
                // Returns on the first match, so later devices in the area are not read.
                return JsonResult.success().addData("res", new HashMap<String, String>() {
                    {
                        put("transformerGrade", finalS);
                    }
                });
            }
        }
        return JsonResult.fail("当前区域未添加变压器或变压器参数");
    }

    /**
     * Adds to each mapper row a subLoopUrl holding the loop_url text after its first '/', e.g.
     * "a/b/c" gives "b/c". A value without '/' is kept whole, since indexOf gives -1 and
     * substring(0) copies it. A null loop_url becomes the text "null".
     */
    @Override
    public JsonResult CapacitorCompensation(Integer areaId) {
        List<Map<String, Object>> list = baseMapper.capacitorCompensationDetails(areaId);
        list.forEach(map -> {
            map.put("subLoopUrl", String.valueOf(map.get("loop_url")).substring(String.valueOf(map.get("loop_url")).indexOf("/")+1));
        });
        return JsonResult.success().addData("res", list);
    }

    /**
     * Sums the kVA capacities found in the device_details of the project's class-1 devices. A
     * device without a quoted "容量" key after index 0 adds nothing, and a project with none of them
     * returns 0.
     */
    @Override
    public JsonResult getTransformerCapacityByProjectId(Integer projectId) {
        List<Device> devices = baseMapper.selectList(new QueryWrapper<Device>().eq("device_class_id",1).eq("project_id",projectId));
        int sum = 0;
        try {
            for (int i = 0; i < devices.size(); i++) {
                String s = devices.get(i).getDeviceDetails();
                if(s.indexOf("\"容量\"") > 0){
                    // Skips past the quote that opens the value, so `"容量": "800kVA"` and
                    // `"容量":"800kVA"` both leave s starting at 800kVA".
                    s = s.substring(s.indexOf("\"", s.indexOf("\"容量\"") + 4) + 1);
                    Integer num = s.indexOf("\"");
                    int unitLen = 3;    // 标示字符串 "kVA" 的长度
                    // The value must be digits followed by exactly three unit characters before
                    // its closing quote. For 800kVA, num is 6 and "800" is parsed; any other shape
                    // throws and reaches the catch.
                    sum += Integer.parseInt(s.substring(0, num-unitLen));
                }
            }
            return JsonResult.success().addData("res", sum);
        } catch (Exception e) {
            throw new RuntimeException("当前项目区域未添加变压器或变压器参数参数有问题，单位为kVA");
        }
    }

    /**
     * Same parsing and summing as getTransformerCapacityByProjectId, applied to the area's class-1
     * devices.
     */
    @Override
    public JsonResult getTransformerCapacityByAreaId(Integer areaId) {
        List<Device> devices = baseMapper.selectList(new QueryWrapper<Device>().eq("device_class_id",1).eq("area_id", areaId));
        int sum = 0;
        try {
            for (int i = 0; i < devices.size(); i++) {
                String s = devices.get(i).getDeviceDetails();
                if(s.indexOf("\"容量\"") > 0){
                    s = s.substring(s.indexOf("\"", s.indexOf("\"容量\"") + 4) + 1);
                    Integer num = s.indexOf("\"");
                    int unitLen = 3;    // 标示字符串 "kVA" 的长度
                    sum += Integer.parseInt(s.substring(0, num-unitLen));
                }
            }
            return JsonResult.success().addData("res", sum);
        } catch (Exception e) {
            throw new RuntimeException("当前区域未添加变压器或变压器参数参数有问题，单位为kVA");
        }
    }


}
