/*
 * Returns max, min or mean values for several loops and points in one request. The project
 * database is chosen from the first loop id, and each loop id is mapped to its sub-loop URL with
 * slashes escaped. These codes, the point names, the extremum type and the converted start and end
 * strings go to ExtremumService, whose map is returned under extremum.
 */
package com.lordara.controller;

import com.lordara.entity.DeviceLoop;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.ExtremumService;
import com.lordara.service.ProjectService;
import com.lordara.service.impl.ExtremumServiceImpl;
import com.lordara.util.InfluxUtil;
import com.lordara.util.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;
import javax.validation.constraints.NotEmpty;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.lordara.util.JsonResult.success;

@Api(tags = "极值查询")
@RestController
@Validated
@RequestMapping("/extremum")
public class ExtremumController {

    @Resource
    private ExtremumService extremumService;

    @Resource
    private ProjectService projectService;

    @Resource
    private DeviceLoopService deviceLoopService;

    @GetMapping("/values")
    @ApiOperation("多回路、多点位的极值查询，max、min、mean")
    public JsonResult extremum(
            @RequestParam("ids") @NotEmpty Integer[] ids,
            @RequestParam("nodes") @NotEmpty String[] nodes,
            ExtremumServiceImpl.ExtremumType type, String start, String end) {

        //根据传来的loopId找项目数据库
        Integer loopId = ids[0];
        // Only ids[0] selects the database, so all ids must belong to that project; @NotEmpty
        // guarantees ids[0] exists.
        String db = projectService.getProjectDbByLoopId(loopId);

        //根据id查url
        List<String> codes = Stream.of(ids)
                .map(deviceLoopService::getById)
                .map(DeviceLoop::getSubLoopUrl)
                .map(s->s.replace("/","\\/"))
                .collect(Collectors.toList());

        // codes holds each loop's sub-loop URL with every / replaced by \/, so a/b becomes a\/b.
        // An id whose loop or URL is null throws NullPointerException while the list is built.
        Map<String, Map<String, Object>> extremum = extremumService.extremum(db, codes, Arrays.asList(nodes), type, InfluxUtil.dateStrToStr(start), InfluxUtil.dateStrToStr(end));

        return success().addData("extremum", extremum);
    }


}
