/*
 * Exposes REST endpoints under /loop for device loops: create, read, update and delete; lookups by
 * project, area, device list or sensor type; and two remote-control endpoints. Most endpoints pass
 * their validated parameters to DeviceLoopService and wrap the answer in a JsonResult. The control
 * endpoints work differently: they load the loop and build a parameter map from its project id,
 * area id and sub-loop URL. They then POST that map to a control service and return that service's
 * JsonResult body unchanged. No state is kept between calls beyond the injected service, the token
 * constant and the configured base URL.
 */
package com.lordara.controller;

import com.lordara.entity.DeviceLoop;
import com.lordara.entity.group.Update;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.ProjectService;
import com.lordara.util.JsonResult;
import com.lordara.util.validator.IdExist;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

import static com.lordara.util.JsonResult.result;
import static com.lordara.util.JsonResult.success;

@Api(tags = "回路管理")
@Validated
@RestController
@RequestMapping("/loop")
public class DeviceLoopController {

    /**
     * Sent as the Authorization header value by ctrl only; ctrlLan sends no such header.
     */
    public static final String TOKEN = "YOUR_AUTH_TOKEN";

    @Value("${ctrl-service.loop-url}")
    private String loopUrl;

    @Resource
    private DeviceLoopService deviceLoopService;

    @ApiOperation("添加设备回路")
    @PostMapping("/add")
    public JsonResult add(DeviceLoop deviceLoop) {
        // result receives the service's outcome together with a success and a failure message;
        // update and del follow the same pattern.
        return result(deviceLoopService.addDeviceLoop(deviceLoop), "回路添加成功", "回路添加失败");
    }

    @ApiOperation("查看设备回路")
    @PostMapping("/details")
    public JsonResult details(Integer deviceLoopId) {
        // deviceLoopId carries no constraint here, so a null or unknown id goes straight to
        // getById.
        return success().addData("deviceLoop", deviceLoopService.getById(deviceLoopId));
    }

    /**
     * Only constraints in the Update validation group are checked on the bound DeviceLoop, so
     * rules declared for other groups are skipped.
     */
    @ApiOperation("更新设备回路")
    @PutMapping("/update")
    public JsonResult update(@Validated(Update.class) DeviceLoop deviceLoop) {
        return result(deviceLoopService.updateById(deviceLoop), "回路更新成功", "回路更新失败");
    }

    @ApiImplicitParam(name = "deviceLoopId", value = "回路id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("删除设备回路")
    @DeleteMapping("/del")
    public JsonResult del(@NotNull @IdExist(dao = DeviceLoopService.class) Integer deviceLoopId) {
        return result(deviceLoopService.removeById(deviceLoopId), "回路删除成功", "回路删除失败");
    }

    @GetMapping("/all")
    @ApiOperation("获取项目所有的回路")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult findAllLoop(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        return success().addData("deviceLoops", deviceLoopService.listByProject(projectId));
    }

    @GetMapping("/all/area")
    @ApiOperation("获取项目所有的回路")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult findLoopByArea(@NotNull @IdExist(dao = AreaService.class) Integer areaId) {
        return success().addData("deviceLoops", deviceLoopService.listByArea(areaId, null));
    }

    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取主进线回路")
    @PostMapping("/master")
    public JsonResult masterLoop(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        return success().addData("loops", deviceLoopService.mainLoopByProject(projectId));
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取区域主进线回路")
    @GetMapping("/master/area")
    public JsonResult masterLoopByArea(@NotNull @IdExist(dao = AreaService.class) Integer areaId) {
        return success().addData("loop", deviceLoopService.areaMasterLoop(areaId));
    }

    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取出线回路")
    @PostMapping("/out")
    public JsonResult outLoop(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        return success().addData("loops", deviceLoopService.outLoopByProject(projectId));
    }

    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取传感器回路")
    @PostMapping("/sensor")
    public JsonResult sensorLoop(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        return success().addData("loops", deviceLoopService.sensorLoopByProject(projectId));
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取传感器回路")
    @PostMapping("/sensor/area")
    public JsonResult sensorLoopByArea(@NotNull Integer areaId) {
        return success().addData("loops", deviceLoopService.sensorLoopByArea(areaId));
    }

    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("/sensor/type")
    @ApiOperation("获取区域的传感器回路")
    public JsonResult findSensorLoopByType(@NotNull @IdExist(dao = AreaService.class) Integer areaId, Integer typeId) {
        return success().addData("loop", deviceLoopService.sensorLoopByType(areaId, typeId));
    }


    @ApiOperation("根据设备获取回路,数据采用,作为间隔")
    @GetMapping("/devices")
    public JsonResult deviceLoopsByDevices(@NotNull String devices) {
        // split drops trailing empty strings, so "3,7," gives ["3","7"]. An empty input or "3,,7"
        // yields an empty token, and parseInt then throws NumberFormatException. Tokens are not
        // trimmed, so "3, 7" fails too.
        String[] split = devices.split(",");
        List<Integer> deviceList = new ArrayList<>(split.length);
        for (String s : split) {
            deviceList.add(Integer.parseInt(s));
        }
        // Returns the service's own JsonResult instead of wrapping a list here.
        return deviceLoopService.listByDevices(deviceList);
    }

    @GetMapping("/area/commonloop/details")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取区域的所有普通回路详细信息")
    public JsonResult commonLoopsDetailByArea(@IdExist(dao = AreaService.class) Integer areaId) {
        List<DeviceLoop> loops = deviceLoopService.commonLoopsByAid(areaId);
        return success().addData("loops", loops);
    }

    @GetMapping("/project/commonloop/details")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("获取项目的所有普通回路详细信息")
    public JsonResult commonLoopsDetailByProject(@IdExist(dao = ProjectService.class) Integer projectId) {
        List<DeviceLoop> loops = deviceLoopService.commonLoopsByProject(projectId);
        return success().addData("loops", loops);
    }

    @PostMapping("/tree/area")
    @ApiOperation("根据电柜获取回路")
    @ApiImplicitParam(name = "areaId", value = "区域Id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult loopsTreeByArea(Integer areaId) {
        return success().addData("tree", deviceLoopService.loopsTreeByArea(areaId));
    }

    @ApiOperation("远程控制列表")
    @GetMapping("/ctrl")
    public JsonResult ctrl(@NotNull @IdExist(dao = DeviceLoopService.class) Integer loopId, @NotNull Integer type, @NotNull Integer status) {
        // A RestTemplate with default settings is built on every call. Its default error handler
        // turns a 4xx or 5xx reply into an exception instead of a returned body.
        RestTemplate restTemplate = new RestTemplate();
        // getProjectId and getAid must be non-null, or the toString calls below throw
        // NullPointerException.
        DeviceLoop byId = deviceLoopService.getById(loopId);
        HttpHeaders headers = new HttpHeaders();
        // With a JSON content type, the MultiValueMap is written by a JSON converter rather than
        // as form fields. Each key is therefore sent with a one-element list as its value, for
        // example "type":["1"].
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Authorization", TOKEN);

        // All values are added as strings; type and status are forwarded as given, with no range
        // check.
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        param.add("projectId", byId.getProjectId().toString());
        param.add("areaId", byId.getAid().toString());
        param.add("loopUrl", byId.getSubLoopUrl());
        param.add("type", type.toString());
        param.add("status", status.toString());
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);

        // getBody is null when the control service replies without a body, and that null is
        // returned to the client.
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity(loopUrl + "/api/loop/ctrl/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }

    /**
     * Same flow as ctrl, with three differences: no Authorization header, an extra node entry
     * fixed to SwitchOn, and a post to a fixed local address instead of loopUrl.
     */
    @ApiOperation("远程控制列表")
    @GetMapping("/ctrl/lan")
    public JsonResult ctrlLan(@NotNull @IdExist(dao = DeviceLoopService.class) Integer loopId, @NotNull Integer type, @NotNull Integer status) {
        RestTemplate restTemplate = new RestTemplate();
        DeviceLoop byId = deviceLoopService.getById(loopId);
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);

        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        param.add("projectId", byId.getProjectId().toString());
        param.add("areaId", byId.getAid().toString());
        param.add("loopUrl", byId.getSubLoopUrl());
        param.add("node", "SwitchOn");
        param.add("type", type.toString());
        param.add("status", status.toString());
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);

        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity("http://localhost:28080/ctrl/single/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }

}
