/*
 * REST endpoints under /alarm check request parameters and pass them to AlarmService, then wrap
 * each service result in a JsonResult under a fixed data key such as alarms, num or details.
 * Class-level @Validated turns on Spring method validation. The @NotNull, @Min, @NotEmpty and
 * @IdExist constraints on parameters are checked before the method body runs, and a violation ends
 * the call with an exception before the service is reached. Paged endpoints differ: some compute a
 * row offset here, and others pass page and size to the service unchanged. Dates arrive either as
 * Date values parsed with a yyyy/MM/dd pattern or as raw strings that the service handles.
 */
package com.lordara.controller;

import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.entity.AlarmInfoDetailParamVo;
import com.lordara.entity.AlarmVo;
import com.lordara.service.AlarmService;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceService;
import com.lordara.service.ProjectService;
import com.lordara.util.JsonResult;
import com.lordara.util.validator.IdExist;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报警管理
 */
@CrossOrigin
@Api(tags = "报警管理")
@RestController
@RequestMapping("/alarm")
@Validated
public class AlarmController {
    /**
     * The only collaborator. Every endpoint hands its query or update to this service, and the
     * controller keeps no state of its own.
     */
    @Resource
    private AlarmService alarmService;


    /**
     * 全部已读
     *
     * @param projectId
     * @return
     */
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("全部已读")
    @GetMapping("/all/read")
    public JsonResult readAll(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        // The result of allRead goes to JsonResult.result together with a success message and a
        // failure message, instead of always being reported as success. projectId must be non-null
        // and pass @IdExist against ProjectService.
        return JsonResult.result(alarmService.allRead(projectId), "全部已读成功", "全部已读失败");
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "aid", value = "区域id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "code", value = "回路code", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "node", value = "回路点位名", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "startTime", value = "开始时间(采用时间戳格式)", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "endTime", value = "结束时间(采用时间戳格式)", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "alarmTypeStatus", value = "类型状态(1分闸 2合闸)", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "alarmEventType", value = "事件类型", paramType = "query", dataType = "com.lordara.entity.AlarmEventType"),
            @ApiImplicitParam(name = "status", value = "状态", paramType = "query", dataType = "com.lordara.entity.Alarm.AlarmStatus"),
    })
    @ApiOperation("添加事件")
    @GetMapping("/add")
    public JsonResult add(@IdExist(dao = ProjectService.class) Integer projectId, Integer aid,
                          String code, String node, String startTime, String endTime,
                          AlarmEventType alarmEventType, Integer alarmTypeStatus, Alarm.AlarmStatus status) {
        // No parameter here is required, so any Alarm field may be null. startTime and endTime are
        // kept as the raw strings received. projectId carries @IdExist but not @NotNull.
        Alarm alarm = new Alarm(projectId, aid, code, node, startTime, endTime, alarmEventType, alarmTypeStatus, status);
        // The result of save is reported through JsonResult.result with an add-success message and
        // an add-failure message.
        return JsonResult.result(alarmService.save(alarm), "添加成功", "添加失败");
    }


    /**
     * 查询几天前的报警数量
     *
     * @param d
     * @param projectId
     * @return
     */
    @ApiOperation("查询几天前的报警数量")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "d", value = "几天前，0为今天", paramType = "query", dataType = "java.lang.Integer")
    })
    @GetMapping("/num/day")
    public JsonResult getAlarmDayNum(@NotNull Integer d, @NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        // d counts days back from today, with 0 meaning today. Both d and projectId must be
        // non-null, and the count is returned under key num.
        return JsonResult.success().addData("num", alarmService.getAlarmDayNumber(d, projectId));
    }

    /**
     * 查询几周前的报警数量
     *
     * @param w
     * @return
     */
    @ApiOperation("查询几周前的报警数量")
    @ApiImplicitParam(name = "w", value = "几周前，0为当前周", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("/num/week")
    public JsonResult getAlarmWeekNum(@NotNull Integer w, @NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        // Same shape as the daily count, but w counts weeks back and 0 means the current week.
        // projectId is also required and is checked with @IdExist.
        return JsonResult.success().addData("num", alarmService.getAlarmWeekNumber(w, projectId));
    }

    /**
     * 查询几月前的报警数量
     *
     * @param m
     * @return
     */
    @ApiOperation("查询几月前的报警数量")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "m", value = "几月前，0为当前月", paramType = "query", dataType = "java.lang.Integer")
    })
    @GetMapping("/num/month")
    public JsonResult getAlarmMonthNum(@NotNull Integer m, @NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        // m counts months back, with 0 meaning the current month. The count is returned under num,
        // as in the daily and weekly endpoints.
        return JsonResult.success().addData("num", alarmService.getAlarmMonthNumber(m, projectId));
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "page", value = "页数", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "size", value = "每页数量", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "column", value = "查询标志", paramType = "query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "val", value = "查询值", paramType = "query", dataType = "java.lang.String")
    })
    @ApiOperation("分页模糊查询报警详细信息")
    @GetMapping("/infos")
    public JsonResult getAlarmInfo(AlarmVo alarmVo, Integer page, Integer size) {
        // page is 1-based; a missing page, or one below 1, is the first page. A missing size
        // becomes 0, so the list is then empty.
        page = page == null || page < 1 ? 1 : page;
        size = size == null ? 0 : size;
        // The offset is the number of rows on the earlier pages. For example, page 3 with size 10
        // skips (3 - 1) * 10 = 20 rows and asks for 10. AlarmVo is bound from the query string
        // next to page and size.
        List<Map<String, Object>> list = alarmService.pageQueryAlarmDetailsByVo(alarmVo, ((page - 1) * size), size);
        return JsonResult.success().addData("alarms", list);
    }

    /**
     * POST variant that takes every filter and any paging in a JSON body. Nothing is converted
     * here, so offset handling belongs to pageQueryAlarmDetails.
     */
    @PostMapping("/details/infos")
    @ApiOperation("分页查询报警详细信息")
    public JsonResult getAlarmInfoDetails(@RequestBody AlarmInfoDetailParamVo param) {
        List<Map<String, Object>> list = alarmService.pageQueryAlarmDetails(param);
        return JsonResult.success().addData("alarms", list);
    }

    /**
     * Shares the /details/area path with the GET mapping further down. Spring tells them apart by
     * HTTP method: POST runs this body-filtered query, and GET runs alarmInfoByArea.
     */
    @PostMapping("/details/area")
    @ApiOperation("分页查询报警详细信息")
    public JsonResult getAlarmInfoDetailsByArea(@RequestBody AlarmInfoDetailParamVo param) {
        return JsonResult.success().addData("alarms", alarmService.pageQueryAlarmDetailsByArea(param));
    }

    @PutMapping("/check")
    @ApiOperation("标记已读")
    public JsonResult check(@RequestBody @NotEmpty List<Integer> alarmIds) {
        alarmService.checkRead(alarmIds);
        return JsonResult.success("状态更新成功");
    }

    /**
     * 获取项目报警分类数量
     *
     * @param projectId
     * @return
     */
    @GetMapping("/class/number")
    @ApiOperation("获取项目报警分类数量")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    public JsonResult numberTotal(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) {
        // Per-category alarm totals for one project, returned under key numbers.
        return JsonResult.success().addData("numbers", alarmService.numberTotal(projectId));
    }

    /**
     * 查询设备回路的报警数量
     *
     * @param deviceId
     * @return
     */
    @ApiImplicitParam(name = "deviceId", value = "设备id", paramType = "query", dataType = "java.lang.Integer")
    @ApiOperation("查询设备回路的报警数量，根据年月日分组")
    @GetMapping("/device/num")
    public JsonResult alarmNumMap(@NotNull @IdExist(dao = DeviceService.class) Integer deviceId) {
        // Alarm counts for one device's circuits, grouped by year, month and day as the API
        // description states. deviceId is checked against DeviceService rather than
        // ProjectService.
        return JsonResult.success().addData("result", alarmService.alarmNumberByDevice(deviceId));
    }

    /**
     * 分页报警详细信息
     *
     * @param deviceId
     * @param page
     * @param size
     * @return
     */
    @ApiImplicitParams({
            @ApiImplicitParam(name = "deviceId", value = "设备id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "page", value = "页数", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "size", value = "每页数量", paramType = "query", dataType = "java.lang.Integer")
    })
    @GetMapping("/details/device")
    @ApiOperation("分页查询设备报警详细信息")
    public JsonResult deviceAlarms(@NotNull @IdExist(dao = DeviceService.class) Integer deviceId, @NotNull @Min(1) Integer page, @NotNull @Min(1) Integer size) {
        // page and size must both be at least 1, so the offset is never negative. For example,
        // page 2 with size 15 skips (2 - 1) * 15 = 15 rows and returns up to 15. Unlike /infos
        // there is no defaulting here, so a missing value fails validation.
        return JsonResult.success().addData("alarms", alarmService.getAlarmDetailsByDevice(deviceId, (page - 1) * size, size));
    }

    /**
     * 查询项目报警事件分类数量
     *
     * @param projectId
     * @return
     */
    @ApiOperation("查询项目报警事件分类数量, 根据项目查询")
    @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("/event/num/project")
    public JsonResult numberGroupByProject(@IdExist(dao = ProjectService.class) Integer projectId,
                                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                   Date start,
                                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                   Date end
    ) {
        // start and end are optional and parsed with the yyyy/MM/dd pattern, which Spring applies
        // ahead of the iso setting. Dates that are absent reach the service as null.
        return JsonResult.success().addData("eventNum", alarmService.alarmEventNumberGroupByProject(projectId, start, end));
    }

    /**
     * 查询项目报警事件分类数量
     *
     * @param areaId
     * @return
     */
    @ApiOperation("查询项目报警事件分类数量，根据站点查询")
    @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("/event/num/area")
    public JsonResult numberGroupByArea(@IdExist(dao = AreaService.class) Integer areaId,
                                        @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                Date start,
                                        @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                Date end) {
        // Same date handling as the project variant, but scoped to one area whose id is checked
        // against AreaService.
        return JsonResult.success().addData("eventNum", alarmService.alarmEventNumberGroupByArea(areaId, start, end));
    }


    /**
     * 项目中的报警数量排行，根据站点分组排序
     *
     * @param projectId
     * @return
     */
    @ApiOperation("区域报警数量排行")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @GetMapping("/event/num/ranking")
    public JsonResult numRankingByArea(@IdExist(dao = ProjectService.class) Integer projectId,
                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                               Date start,
                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                               Date end) {
        // Per-area ranking of alarm counts for the project within the optional date range,
        // returned under key ranking.
        return JsonResult.success().addData("ranking", alarmService.alarmRankingByArea(projectId, start, end));
    }

    /**
     * 单条报警详情
     *
     * @param alarmId
     * @return
     */
    @ApiOperation("单条报警详情")
    @ApiImplicitParam(name = "alarmId", value = "报警id", paramType = "query", dataType = "java.lang.Integer")
    @GetMapping("/details")
    public JsonResult alarmDetails(@IdExist(dao = AlarmService.class) Integer alarmId) {
        // alarmId is validated against AlarmService, the same service that then loads the details.
        return JsonResult.success().addData("details", alarmService.detailsById(alarmId));
    }

    /**
     * 根据时间范围查询报警详情
     *
     * @param projectId
     * @return
     */
    @ApiOperation("按时间段查询报警详情")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "start", value = "开始时间", paramType = "query", dataType = "java.util.Date"),
            @ApiImplicitParam(name = "end", value = "结束时间", paramType = "query", dataType = "java.util.Date")
    })
    @GetMapping("/details/dateRange")
    public JsonResult alarmDetailsByDateRange(@IdExist(dao = ProjectService.class) Integer projectId,
                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                      Date start,
                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd")
                                                      Date end) {
        // No page or size is taken here, so the response holds whatever the service returns for
        // the whole range.
        return JsonResult.success().addData("details", alarmService.alarmDetailsByDateRange(projectId, start, end));
    }


    /**
     * 按事件类型分页查询报警详情
     *
     * @param projectId
     * @param page
     * @param size
     * @return
     */
    @ApiOperation("按事件类型分页查询报警详情")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "type", value = "事件类型", paramType = "query", dataType = "com.lordara.entity.AlarmEventType"),
            @ApiImplicitParam(name = "page", value = "页数", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "size", value = "每页数量", paramType = "query", dataType = "java.lang.Integer")
    })
    @GetMapping("/details/type")
    public JsonResult alarmDetailsByDateRange(@IdExist(dao = ProjectService.class) Integer projectId, AlarmEventType type, @Min(1) Integer page, @Min(1) Integer size, Alarm.AlarmReadType readType) {
        // Shares its Java name with the date-range handler above as an overload; the request
        // mapping, not the name, decides which one runs. page and size go to the service as
        // received, with no offset calculation here. Each must be at least 1 when given, and
        // readType is an optional filter bound from the query string.
        return JsonResult.success().addData("details", alarmService.alarmDetailsByType(projectId, type, page, size, readType));
    }

    /**
     * 按时间范围、站点、事件分类、事件类型分页查询报警详情
     *
     * @param start
     * @param end
     * @param areaId
     * @param eventClass
     * @param type
     * @param page
     * @param size
     * @return
     */
    @ApiImplicitParams({
            @ApiImplicitParam(name = "start", value = "开始时间", paramType = "query", dataType = "java.util.Date"),
            @ApiImplicitParam(name = "end", value = "结束时间", paramType = "query", dataType = "java.util.Date"),
            @ApiImplicitParam(name = "areaId", value = "区域id", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "eventClass", value = "事件分类", paramType = "query", dataType = "com.lordara.entity.AlarmEventType"),
            @ApiImplicitParam(name = "page", value = "页数", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "size", value = "每页数量", paramType = "query", dataType = "java.lang.Integer"),
            @ApiImplicitParam(name = "type", value = "事件类型、（中文）", paramType = "query", dataType = "java.lang.String")
    })
    @ApiOperation("根据条件查询报警详细信息")
    @GetMapping("/details/condition")
    public JsonResult alarmDetailsByCondition(AlarmEventType eventClass, String type,
                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd") Date start,
                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy/MM/dd") Date end,
                                              @IdExist(dao = AreaService.class) Integer areaId, @Min(1) Integer page, @Min(1) Integer size) {
        // As with the type query, page and size are passed on unconverted. eventClass is the enum
        // category, type is a free-text event name, and areaId is checked against AreaService.
        return JsonResult.success().addData("alarms", alarmService.alarmDetailsByCondition(eventClass, type, start, end, areaId, page, size));
    }

    /**
     * Takes no paging or dates; per the API description, the three-day window is chosen inside the
     * service, which is also where the declared ParseException can come from.
     */
    @GetMapping("/details/threeDay")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @ApiOperation("查询近三天报警详细信息")
    public JsonResult getAlarmInfoDetailsThreeDay(@NotNull @IdExist(dao = ProjectService.class) Integer projectId) throws ParseException {
        List<Map<String, Object>> list = alarmService.pageQueryAlarmDetailsThreeDay(projectId);
        return JsonResult.success().addData("alarms", list);
    }

    @GetMapping("/details/area")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "areaId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @ApiOperation("查询所有报警详细信息")
    public JsonResult alarmInfoByArea(@NotNull @IdExist(dao = AreaService.class)
                                                  Integer areaId, String start, String end) throws ParseException {
        // start and end stay raw strings here, unlike the Date-typed endpoints. Their format and
        // parsing are left to the service, and a ParseException from it propagates to the caller.
        List<Map<String, Object>> list = alarmService.alarmInfoByArea(areaId, start, end);
        return JsonResult.success().addData("alarms", list);
    }

    @GetMapping("/type/area")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "areaId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @ApiOperation("查询所有报警分类数量")
    public JsonResult alarmTypeNumByArea(Integer areaId, String start, String end) throws ParseException {
        // Unlike alarmInfoByArea, areaId has no @NotNull or @IdExist here, so a missing or unknown
        // id reaches the service unchecked. start and end are also passed as raw strings.
        return JsonResult.success().addData("alarms", alarmService.alarmTypeNumByArea(areaId, start, end));
    }

    @GetMapping("/type/area/day")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "areaId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @ApiOperation("查询所有报警分类数量")
    public JsonResult alarmTypeNumByAreaOnDay(Integer areaId) throws ParseException {
        // Day-scoped variant with no range parameters; the service chooses the period.
        return JsonResult.success().addData("alarms", alarmService.alarmTypeNumByAreaOnDay(areaId));
    }

    @GetMapping("/type/area/week")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "areaId", value = "项目id", paramType = "query", dataType = "java.lang.Integer"),
    })
    @ApiOperation("查询所有报警分类数量")
    public JsonResult alarmTypeNumByAreaOnWeek(Integer areaId) throws ParseException {
        // Week-scoped counterpart of the daily counts. areaId is also passed through without any
        // constraint.
        return JsonResult.success().addData("alarms", alarmService.alarmTypeNumByAreaOnWeek(areaId));
    }
}
