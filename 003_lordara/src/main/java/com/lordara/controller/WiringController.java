/*
 * Exposes one POST endpoint that looks up an area's wiring diagrams through WiringService and
 * returns them under the "wirings" key of a success JsonResult.
 */
package com.lordara.controller;

import com.lordara.service.WiringService;
import com.lordara.util.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "接线图管理")
@RequestMapping("wiring")
public class WiringController {

    @Resource
    private WiringService wiringService;

    @ApiOperation("根据区域ID获取接线图")
    @ApiImplicitParam(name = "areaId",value = "区域ID",paramType = "query",dataType = "java.lang.Integer")
    @PostMapping("/area")
    public JsonResult wiringByArea(Integer areaId){
        return JsonResult.success().addData("wirings",wiringService.wiringByArea(areaId));
    }
}
