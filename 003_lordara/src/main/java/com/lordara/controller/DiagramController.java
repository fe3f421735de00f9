/*
 * Serves chart and analysis data under /diagram by forwarding request parameters to InfluxService
 * or PowerService. The time-series endpoints take a loop id, one or more point names, a grouping
 * interval, and start and end strings converted by InfluxUtil.strToDate. The extremum endpoints
 * take a JSON HistoryCurveDataParamVo body. Some endpoints return the service's JsonResult
 * directly; others place the service's result in a new success result under influxData or points.
 */
package com.lordara.controller;

import com.lordara.entity.HistoryCurveDataParamVo;
import com.lordara.entity.vo.InfluxQueryVo;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.PowerService;
import com.lordara.service.impl.InfluxService;
import com.lordara.util.InfluxUtil;
import com.lordara.util.JsonResult;
import com.lordara.util.validator.IdExist;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.text.ParseException;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.lordara.util.JsonResult.success;

@RestController
@Api(tags = "图表数据")
@Validated
@RequestMapping("/diagram")
public class DiagramController {

    @Resource
    private InfluxService influxService;

    @Resource
    private PowerService powerService;

    @PostMapping("/influxdb/data")
    @ApiOperation("influxdb 最原始的数据集, JSON 格式请求")
    public JsonResult diagramOriginalData(@RequestBody InfluxQueryVo influxQueryVo) {
        return success().addData("influxData", influxService.powerNumberByTimeRange(influxQueryVo));
    }

    @GetMapping("/loop")
    @ApiOperation("通用图表数据查询接口, 根据回路进行查询")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "deviceLoopId", value = "设备回路id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "node", value = "点位名", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "start", value = "开始时间", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "end", value = "结束时间", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "group", value = "分组，为数字+h，例如:1h", paramType = "query", dataType = "java.lang.String")
    })
    public JsonResult getDiagramDataByLoop(@NotNull @IdExist(dao = DeviceLoopService.class) Integer deviceLoopId,
                                           @NotBlank String node,
                                           @NotBlank String start,
                                           @NotBlank String end,
                                           @NotBlank String group) {

        // @NotBlank first rejects empty or whitespace-only values. start and end are then
        // converted by InfluxUtil.strToDate before powerService sees them, while node and group
        // pass through as text.
        return powerService.pointsByLoop(deviceLoopId, node, InfluxUtil.strToDate(start), InfluxUtil.strToDate(end), group);
    }

    @GetMapping("/loop/nodes")
    @ApiOperation("通用图表数据查询接口, 根据回路进行查询")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "deviceLoopId", value = "设备回路id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "node", value = "点位名,可以有多个，以逗号作为间隔", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "start", value = "开始时间", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "end", value = "结束时间", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "group", value = "分组，为数字+h，例如:1h", paramType = "query", dataType = "java.lang.String")
    })
    public JsonResult getDiagramDatasByLoop(@NotNull @IdExist(dao = DeviceLoopService.class) Integer deviceLoopId,
                                            @NotBlank String node,
                                            @NotBlank String start,
                                            @NotBlank String end,
                                            @NotBlank String group) {

        // Takes the same inputs as getDiagramDataByLoop, except that node may list several point
        // names separated by commas. nodesPointsByLoop receives them as one string.
        return powerService.nodesPointsByLoop(deviceLoopId, node, InfluxUtil.strToDate(start), InfluxUtil.strToDate(end), group);
    }

    @ApiOperation("项目每日总功率")
    @GetMapping("/activePower/area")
    public JsonResult totalPowerGenerationTodayOfArea(@NotNull @IdExist(dao = AreaService.class) Integer areaId) throws ParseException {
        return influxService.activePowerGenerationTodayOfArea(areaId);
    }

    @GetMapping("/loops/power/historycurve")
    @ApiOperation("特定历史曲线查询接口, 根据回路进行查询总功率，今天和昨天")
    public JsonResult getPowerHistoryCurveDataByLoop(@RequestParam @NotNull List<Integer> deviceLoopIds) {

        return success().addData("points", powerService.powerHistoryCurvePointsByLoops(deviceLoopIds, "P_1h"));
    }

    /**
     * The three extremum endpoints take the same body and differ only in the PowerService method
     * they call: paged, unpaged, or by area.
     */
    @PostMapping("/loops/extremumAnalyse/page")
    @ApiOperation("用电分析-极值分析查询接口，查询该区域下所有回路的数据")
    public JsonResult getExtremumAnalyseInfoPage(@RequestBody HistoryCurveDataParamVo param) {
        return success().addData("points", powerService.getExtremumAnalyseInfoPage(param));
    }

    @PostMapping("/loops/extremumAnalyse")
    @ApiOperation("用电分析-极值分析查询接口，查询该区域下所有回路的数据")
    public JsonResult getExtremumAnalyseInfo(@RequestBody HistoryCurveDataParamVo param) {

        return success().addData("points", powerService.getExtremumAnalyseInfo(param));
    }

    @PostMapping("/loops/extremumAnalyse/area")
    @ApiOperation("用电分析-极值分析查询接口，查询该区域下所有回路的数据")
    public JsonResult getExtremumAnalyseInfoByArea(@RequestBody HistoryCurveDataParamVo param) {

        return success().addData("points", powerService.getExtremumAnalyseInfoByArea(param));
    }

    @GetMapping(value = "/influxdb/data/workload")
    @ApiOperation(value = "获取变压器负载的最大值，最小值，均值 influxdb 最原始的数据集, JSON 格式请求")
    public JsonResult workLoadData(Integer deviceLoop) {
        return success().addData("influxData", influxService.workLoad(deviceLoop));
    }


}
