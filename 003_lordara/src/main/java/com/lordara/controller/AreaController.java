/*
 * Exposes one POST lookup that fetches an area through AreaService.getById and returns it under
 * key area.
 */
package com.lordara.controller;

import com.lordara.service.AreaService;
import com.lordara.util.JsonResult;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("area")
public class AreaController {

    @Resource
    private AreaService areaService;

    /**
     * areaId binds from a request parameter, not the body, and has no constraint, so a missing id
     * reaches getById as null.
     */
    @PostMapping("/queryById")
    public JsonResult getAreaById(Integer areaId) {
        return JsonResult.success().addData("area", areaService.getById(areaId));
    }

}
