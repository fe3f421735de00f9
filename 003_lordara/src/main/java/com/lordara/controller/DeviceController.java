/*
 * Exposes HTTP endpoints under "device" for querying devices by area or project and for adding,
 * updating and deleting devices and their category, class, type, model and brand records. Each
 * handler binds query or form parameters, lets method validation check them, delegates to one of
 * the injected services, and wraps the result in a JsonResult. Most handlers call
 * success().addData with a fixed key; writes use JsonResult.result with a success and a failure
 * message, and a few return the service's JsonResult unchanged. The handlers share no mutable
 * state beyond the injected services, so they can be called in any order.
 */
package com.lordara.controller;

import com.lordara.entity.Device;
import com.lordara.entity.DeviceBrand;
import com.lordara.entity.DeviceCategory;
import com.lordara.entity.DeviceClass;
import com.lordara.entity.DeviceModel;
import com.lordara.entity.DeviceTree;
import com.lordara.entity.DeviceType;
import com.lordara.entity.PageRequest;
import com.lordara.entity.group.Insert;
import com.lordara.entity.group.Update;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceBrandService;
import com.lordara.service.DeviceCategoryService;
import com.lordara.service.DeviceClassService;
import com.lordara.service.DeviceModelService;
import com.lordara.service.DeviceService;
import com.lordara.service.DeviceTypeService;
import com.lordara.service.ProjectService;
import com.lordara.util.JsonResult;
import com.lordara.util.PageResult;
import com.lordara.util.validator.IdExist;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * (Device)表控制层
 *
 */
@Api(tags = "设备管理")
@Validated
@RestController
@RequestMapping("device")
public class DeviceController {
    /**
     * 服务对象
     */
    @Resource
    private DeviceService deviceService;

    @Resource
    private DeviceCategoryService deviceCategoryService;

    @Resource
    private DeviceClassService deviceClassService;

    /**
     * Used only by addType and delType.
     */
    @Resource
    private DeviceTypeService deviceTypeService;

    /**
     * Used only by addModel and delModel.
     */
    @Resource
    private DeviceModelService deviceModelService;

    /**
     * Used only by addBrand and delBrand.
     */
    @Resource
    private DeviceBrandService deviceBrandService;

    @GetMapping("security/all")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation(value = "根据区域查询所有的安防设备")
    public JsonResult allSecurityDevice(@IdExist(dao = AreaService.class) @NotNull Integer areaId){
        // The service list goes under the "devices" key of a success result; an empty area still
        // yields success with whatever the service returns.
        return JsonResult.success().addData("devices",deviceService.securityDeviceListByArea(areaId));
    }

    @ApiOperation(value = "根据区域查询所有的安防、ebox设备")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("security/ebox/all")
    public JsonResult allSecurityEBoxDevice(@IdExist(dao = AreaService.class) @NotNull Integer areaId){
        // Uses the same "devices" key as allSecurityDevice, so clients read both responses the
        // same way.
        return JsonResult.success().addData("devices", deviceService.securityAndEbox(areaId));
    }

    @ApiOperation("根据区域查询所有网关设备，例如ebox设备")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("ebox/all")
    public JsonResult allEBoxDevice(@IdExist(dao = AreaService.class) @NotNull Integer areaId){
        // Same validation and response shape as the other area queries; only the service method
        // differs.
        return JsonResult.success().addData("devices", deviceService.eboxList(areaId));
    }

    @PostMapping("add")
    @ApiOperation("添加设备")
    public JsonResult addDevice(@Validated(Insert.class) Device device){
        // The service's return value is passed with a success and a failure message, and
        // JsonResult.result builds the response from them.
        return JsonResult.result(deviceService.addDevice(device), "设备添加成功", "设备添加失败");
    }

    /**
     * Validates against the Update group instead of Insert, so constraints declared only for
     * Insert do not apply here.
     */
    @PutMapping("update")
    @ApiOperation("更新设备信息")
    public JsonResult update(@Validated(Update.class) Device device){
        return JsonResult.result(deviceService.updateDeviceById(device), "更新成功", "更新失败");
    }

    /**
     * Returns every device of the project in one response; see the paged overload below for large
     * projects.
     */
    @GetMapping("project/all")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("查询项目所有设备")
    public JsonResult selectByProjectId(@NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        // The ProjectService.class argument to @IdExist is the service the custom constraint is
        // configured with for projectId.
        return JsonResult.success().addData("devices", deviceService.detailsByProject(projectId));
    }

    /**
     * Overloads the Java name selectByProjectId, and the different path and parameter list keep
     * the two apart; PageRequest is bound from query parameters and validated with the default
     * group.
     */
    @GetMapping("page/project/all")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("分页查询项目所有设备")
    public JsonResult selectByProjectId(@Validated PageRequest pageRequest,
                                        @NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        // The paging itself happens in the service; the whole PageResult goes under "devices",
        // unlike the unpaged variant, where that key holds the service's detail list.
        PageResult pageResult = deviceService.pageQueryByProjectId(pageRequest, projectId);
        return JsonResult.success().addData("devices", pageResult);
    }

    @GetMapping("project/class")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "classId", value = "类别id", paramType = "query", dataType = "java.lang.Integer")
    })
    @ApiOperation(value = "根据分类查询项目中的设备")
    public JsonResult selectByClass(@NotNull @IdExist(dao = ProjectService.class) Integer projectId,
                                    @NotNull @IdExist(dao = DeviceClassService.class) Integer classId){
        List<Device> devices = deviceService.selectByClass(projectId, classId);
        return JsonResult.success().addData("devices", devices);
    }

    /**
     * Only areaId is taken, although the path mentions project; the service decides how the
     * devices are grouped into the returned map.
     */
    @GetMapping("project/area/group/class")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation(value = "查询项目中某区域的设备，并根据类别进行分组")
    public JsonResult selectByAreaIdAndGroupClass(@NotNull @IdExist(dao = AreaService.class) Integer areaId){
        // The map goes under "group" rather than "devices", so clients must read a different key
        // for this endpoint.
        Map<String, Object> map = deviceService.selectByAreaIdAndGroupClass(areaId);
        return JsonResult.success().addData("group", map);
    }

    /**
     * All three ids are required and each is checked against its own service class before the
     * query runs.
     */
    @GetMapping("project/area/details")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "deviceCategoryId", value = "类别id、安防、配电", paramType = "query", dataType = "java.lang.Integer")
    })
    @ApiOperation(value = "根据项目区域获取设备详细信息")
    public JsonResult selectDeviceDetailsByArea(@NotNull @IdExist(dao = ProjectService.class) Integer projectId,
                                                @NotNull @IdExist(dao = AreaService.class) Integer areaId,
                                                @NotNull @IdExist(dao = DeviceCategoryService.class) Integer deviceCategoryId){
        List<Map<String, Object>> maps = deviceService.selectDeviceDetailsByArea(projectId, areaId, deviceCategoryId);
        return JsonResult.success().addData("details", maps);
    }

    /**
     * Returns the service's list of maps as-is under "deviceTree"; compare getDeviceTreeByProject,
     * which returns a DeviceTree object.
     */
    @GetMapping("tree/info")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation(value = "获取设备树型数据")
    public JsonResult getClassTree(@NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        ArrayList<Map<String, Object>> deviceTree = deviceService.getDeviceTree(projectId);
        return JsonResult.success().addData("deviceTree", deviceTree);
    }

    /**
     * The name is required but not checked for emptiness, so an empty string reaches the service
     * unchanged.
     */
    @GetMapping("name")
    @ApiOperation("根据设备名模糊查询")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "name", value = "设备名", paramType = "query", dataType = "java.lang.String")
    })
    public JsonResult getDevicesByName(@NotNull @IdExist(dao = ProjectService.class) Integer projectId, @NotNull String name){
        List<Map<String, Object>> devicesByName = deviceService.getDevicesByName(projectId, name);
        return JsonResult.success().addData("devices", devicesByName);
    }

    @ApiImplicitParam(name = "deviceId", value = "设备id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("details")
    @ApiOperation(value = "根据设备 id 查询")
    public JsonResult getDevicesById(@NotNull @IdExist(dao = DeviceService.class) Integer deviceId){
        Map<String, Object> device = deviceService.getDevicesById(deviceId);
        return JsonResult.success().addData("device", device);
    }

    /**
     * Result goes under the generic "result" key, like the class-count endpoints.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("group/all")
    @ApiOperation(value = "将区域所有设备进行分组")
    public JsonResult groupAllDevice(@NotNull @IdExist(dao = AreaService.class) Integer areaId){
        return JsonResult.success().addData("result", deviceService.groupAllDevice(areaId));
    }

    /**
     * DeviceCategory is validated with the default group and bound from request parameters, then
     * saved through the category service.
     */
    @PostMapping("category/add")
    @ApiOperation(value = "添加设备类别")
    public JsonResult addCategory(@Validated DeviceCategory deviceCategory){
        return JsonResult.result(deviceCategoryService.save(deviceCategory), "设备类别保存成功", "设备类别保存失败");
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @DeleteMapping("category/del")
    @ApiOperation("删除设备类别")
    public JsonResult delCategory(@NotNull Integer deviceCategoryId){
        return JsonResult.result(deviceCategoryService.removeById(deviceCategoryId),
                "设备类别删除成功", "设备类别删除失败");
    }

    /**
     * Same pattern as addCategory, applied to DeviceClass.
     */
    @PostMapping("class/add")
    @ApiOperation(value = "添加设备分类")
    public JsonResult addClass(@Validated DeviceClass deviceClass){
        return JsonResult.result(deviceClassService.save(deviceClass), "设备分类保存成功", "设备分类保存失败");
    }

    /**
     * As with categories, only a non-null check guards deviceClassId before removal.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @DeleteMapping("class/del")
    @ApiOperation("删除设备分类")
    public JsonResult delClass(@NotNull Integer deviceClassId){
        return JsonResult.result(deviceClassService.removeById(deviceClassId),
                "设备分类删除成功", "设备分类删除失败");
    }

    /**
     * Same save-and-report pattern as the other dictionary records.
     */
    @PostMapping("type/add")
    @ApiOperation(value = "添加设备类型")
    public JsonResult addType(@Validated DeviceType deviceType){
        return JsonResult.result(deviceTypeService.save(deviceType), "设备类型保存成功", "设备类型保存失败");
    }

    /**
     * deviceTypeId is required but otherwise passed straight to removeById.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @DeleteMapping("type/del")
    @ApiOperation("删除设备类型")
    public JsonResult delType(@NotNull Integer deviceTypeId){
        return JsonResult.result(deviceTypeService.removeById(deviceTypeId),
                "设备类型删除成功", "设备类型删除失败");
    }

    /**
     * Same save-and-report pattern, applied to DeviceModel.
     */
    @PostMapping("model/add")
    @ApiOperation(value = "添加设备型号")
    public JsonResult addModel(@Validated DeviceModel deviceModel){
        return JsonResult.result(deviceModelService.save(deviceModel), "设备型号保存成功", "设备型号保存失败");
    }

    /**
     * deviceModelId has only a non-null check before removal.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @DeleteMapping("model/del")
    @ApiOperation("删除设备型号")
    public JsonResult delModel(@NotNull Integer deviceModelId){
        return JsonResult.result(deviceModelService.removeById(deviceModelId),
                "设备型号删除成功", "设备型号删除失败");
    }

    /**
     * Same save-and-report pattern, applied to DeviceBrand.
     */
    @PostMapping("brand/add")
    @ApiOperation(value = "添加设备品牌")
    public JsonResult addBrand(@Validated DeviceBrand deviceBrand){
        return JsonResult.result(deviceBrandService.save(deviceBrand), "设备品牌保存成功", "设备品牌保存失败");
    }

    /**
     * deviceBrandId has only a non-null check before removal.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @DeleteMapping("brand/del")
    @ApiOperation("删除设备品牌")
    public JsonResult delBrand(@NotNull Integer deviceBrandId){
        return JsonResult.result(deviceBrandService.removeById(deviceBrandId),
                "设备品牌删除成功", "设备品牌删除失败");
    }

    /**
     * Both tree endpoints put a DeviceTree under "infos"; this one scopes it by project.
     */
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("tree/project")
    @ApiOperation("根据项目获取树形设备信息")
    public JsonResult getDeviceTreeByProject(@NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        DeviceTree tree = deviceService.getDeviceTreeByProject(projectId);
        return JsonResult.success().addData("infos", tree);
    }

    /**
     * Same shape as getDeviceTreeByProject, scoped to a single area.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("tree/area")
    @ApiOperation("根据区域获取树形设备信息")
    public JsonResult getDeviceTreeByArea(@NotNull @IdExist(dao = AreaService.class) Integer areaId){
        DeviceTree tree = deviceService.getDeviceTreeByArea(areaId);
        return JsonResult.success().addData("infos", tree);
    }

    /**
     * Counts per device class for one area; the service builds the structure placed under
     * "result".
     */
    @ApiOperation("获取区域设备分类数量")
    @GetMapping("area/class/number")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult areaNumber(@NotNull @IdExist(dao = AreaService.class) Integer areaId){
        return JsonResult.success().addData("result", deviceService.deviceClassNumbers(areaId));
    }

    /**
     * Project-wide counterpart of areaNumber, calling a separate service method.
     */
    @ApiOperation("获取项目设备分类数量")
    @GetMapping("project/class/number")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult projectNumber(@NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        return JsonResult.success().addData("result", deviceService.deviceClassNumbersByProject(projectId));
    }

    /**
     * Reuses the full project device list and reports its size.
     */
    @ApiOperation("获取项目设备数量")
    @GetMapping("all/number")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult allDeviceNumber(@NotNull @IdExist(dao = ProjectService.class) Integer projectId){
        // The count comes from loading the whole list, so a project with no devices gives num 0
        // and a large one costs a full load.
        return JsonResult.success().addData("num", deviceService.selectByProjectId(projectId).size());
    }

    /**
     * The service already returns a JsonResult, so it is passed back without another wrapper.
     */
    @GetMapping("area/tsclass")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation(value = "根据区域查询变压器，安防，进线柜设备信息")
    public JsonResult getTSCDeviceByArea(@NotNull @IdExist(dao = AreaService.class) Integer areaId){
        return deviceService.getTSCDeviceByArea(areaId);
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("transformer/list")
    @ApiOperation(value = "根据区域id获取变压器列表")
    public JsonResult getTransformerList(@IdExist(dao =  AreaService.class)Integer areaId){
        // The service's row maps are changed in place before being returned, so they must accept
        // put.
        List<Map<String, Object>> list = deviceService.transformerDetails(areaId);
        // subLoopUrl is loop_url with everything up to and including the first '/' removed
        list.forEach(map -> {
            // map.get returns Object, so a missing or null loop_url turns into the text "null";
            // with no '/' indexOf gives -1, +1 makes 0, and the whole string is kept; "a/b/c"
            // gives "b/c".
            map.put("subLoopUrl", String.valueOf(map.get("loop_url"))
                    .substring(String.valueOf(map.get("loop_url")).indexOf("/") + 1));
        });
        return JsonResult.success().addData("list",list);
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("transformer/grade")
    @ApiOperation(value = "根据区域id获取变压器变压等级")
    public JsonResult getTransformerGrade(@IdExist(dao = AreaService.class) Integer areaId){
        return deviceService.transformerGrade(areaId);
    }

    /**
     * Another pass-through of a service-built JsonResult for one area.
     */
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("capacitorCompensation/details")
    @ApiOperation(value = "根据区域id获取电容补偿柜")
    public JsonResult getCapacitorCompensation(@IdExist(dao = AreaService.class) Integer areaId){
        return deviceService.CapacitorCompensation(areaId);
    }

    /**
     * projectId has no validation annotations, so it reaches the service as given, possibly null.
     */
    @GetMapping("transformer/capacity/project")
    @ApiOperation(value = "根据项目id查询变压器容量")
    public JsonResult transformerCapacityByProject(Integer projectId){
        return deviceService.getTransformerCapacityByProjectId(projectId);
    }

    /**
     * Same as the project variant: areaId is unvalidated and the service builds the response.
     */
    @GetMapping("transformer/capacity/area")
    @ApiOperation(value = "根据区域id查询变压器容量")
    public JsonResult transformerCapacityByAREA(Integer areaId){
        return deviceService.getTransformerCapacityByAreaId(areaId);
    }
}
