/*
 * Serves loop electricity-consumption rankings over three GET endpoints, one for a project and two
 * for an area. Each handler converts the date string with InfluxUtil.strToDate and passes it with
 * the id to PowerService. It then wraps the returned ranking under the "list" key of a success
 * JsonResult. No checks are made here, so missing ids or dates reach the service exactly as given.
 */
package com.lordara.controller;

import com.lordara.service.PowerService;
import com.lordara.util.InfluxUtil;
import com.lordara.util.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("power")
@Api(tags = "能源管理")
public class PowerController {

    @Resource
    private PowerService powerService;

    @GetMapping("/loops/power/rankings")
    @ApiOperation("项目回路用电排名")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "projectId",value = "项目id",paramType = "query",dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "date",value = "日期",paramType = "query",dataType = "java.lang.String")
    })
    public JsonResult loopsPowerRankingsByProject(Integer projectId,String date){
       return JsonResult.success().addData("list",powerService.loopsPowerRankingsByProject(projectId,InfluxUtil.strToDate(date)));
    }

    @GetMapping("/loops/power/rankings/area")
    @ApiOperation("区域回路用电排名")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "areaId",value = "项目id",paramType = "query",dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "date",value = "日期",paramType = "query",dataType = "java.lang.String"),
    })
    public JsonResult loopsPowerRankingsByArea(Integer areaId,String date){
        // This method shares its name with the overload below, but the two are mapped to separate
        // paths, so each request reaches only one of them; this one calls the service variant that
        // takes no type.
        return JsonResult.success().addData("list",powerService.loopsPowerRankingsByArea(areaId,InfluxUtil.strToDate(date)));
    }

    @GetMapping("/loops/rankings/type")
    @ApiOperation("区域回路用电排名type(in-进线,out-出线)")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "areaId",value = "项目id",paramType = "query",dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "date",value = "日期",paramType = "query",dataType = "java.lang.String"),
            @ApiImplicitParam(name = "type",value = "类型",paramType = "query",dataType = "java.lang.String"),
    })
    public JsonResult loopsPowerRankingsByArea(Integer areaId,String date,String type){
        // The type query value is forwarded unchanged; the endpoint description lists in and out
        // as its expected values.
        return JsonResult.success().addData("list",powerService.loopsPowerRankingsByArea(areaId,InfluxUtil.strToDate(date),type));
    }

}
