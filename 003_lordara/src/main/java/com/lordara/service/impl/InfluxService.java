/*
 * Builds InfluxQL text from request data, device loops, alarms and project records, then runs it
 * through InfluxUtil.exeSql against a project's Influx database, whose name also serves as the
 * measurement in every query. powerNumberByTimeRange turns a set of loops and nodes into one
 * grouped aggregate query. activePowerGenerationTodayOfArea calls it for the P node over today and
 * folds the rows into 24 hourly slots. workLoad sends separate max, min and mean queries on P for
 * one loop over all time, this year, this month and today, and collects them in one map. showNodes
 * lists the values of the node tag, and dataSnapshot reads the first value per node from an
 * alarm's start time.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.lordara.entity.Alarm;
import com.lordara.entity.DeviceLoop;
import com.lordara.entity.vo.InfluxQueryVo;
import com.lordara.service.AlarmService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.ProjectService;
import com.lordara.util.CalendarUtils;
import com.lordara.util.InfluxUtil;
import com.lordara.util.JsonResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;

import org.influxdb.dto.QueryResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 数据查询业务
 */
@Service
@CacheConfig(cacheNames = "influx")
public class InfluxService {

    private static final Logger log = LoggerFactory.getLogger(InfluxService.class);

    /**
     * One or more number-unit pairs using the InfluxDB duration units, so a compound literal such
     * as 1h30m matches as one duration.
     */
    private static final String DURATION_LITERAL = "(\\d+(ns|us|u|µ|ms|s|m|h|d|w))+";

    /**
     * Accepts a bare duration, or a duration followed by a comma and an optionally negative
     * offset: "1h" and " 1d, -8h " match, while "1x" or "1h)" fail.
     */
    private static final Pattern GROUP_INTERVAL = Pattern.compile(
            "^\\s*" + DURATION_LITERAL + "(\\s*,\\s*-?" + DURATION_LITERAL + ")?\\s*$");

    /**
     * Escapes a value for a single-quoted InfluxQL string. Backslashes are doubled first so that
     * the backslash added before each quote is not doubled again, e.g. a'b becomes a\'b. A null
     * input comes back as null, which String.format writes as the text null.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Resolves a project id to its Influx database name, which is used both as the database and as
     * the measurement in the from clause.
     */
    @Resource
    private ProjectService projectService;

    @Resource
    private DeviceLoopService deviceLoopService;

    @Resource
    private AlarmService alarmService;


    /**
     * 根据起始时间 范围分组查询 多个回路多个属性的结果
     */
    @Cacheable(key = "#influxQueryVo")
    public QueryResult powerNumberByTimeRange(InfluxQueryVo influxQueryVo) {

        // The cache key is the whole query object, so a repeat call whose InfluxQueryVo compares
        // equal is answered from the influx cache without reaching any of the checks below.
        projectService.allDb();

        List<String> nodes = influxQueryVo.getNodes();
        // Assert throws IllegalArgumentException with the given message when nodes or loop ids are
        // null or empty, or when none of the ids resolve to a loop.
        Assert.notEmpty(nodes, "nodes 不能为空");

        Assert.notEmpty(influxQueryVo.getDeviceLoopIdList(), "回路id不能为空 不能为空");
        List<DeviceLoop> deviceLoops = deviceLoopService.listByIds(influxQueryVo.getDeviceLoopIdList());
        Assert.notEmpty(deviceLoops, "无设备回路");

        String start = influxQueryVo.getStart();
        String end = influxQueryVo.getEnd();
        String db = projectService.getProjectDb(influxQueryVo.getProjectId());
        @NotBlank String group = influxQueryVo.getGroup();
        // Checked here because group is appended raw into group by time(...) below, so only a
        // value matching GROUP_INTERVAL may reach the query.
        Assert.isTrue(group != null && GROUP_INTERVAL.matcher(group).matches(), "group 格式不正确");

        String sqlFormat = "select mean(val) as mean, max(val) as max, min(val) as min, SPREAD(val) as spread " +
                "from %s where (time > '%s' and time < '%s' ) and (";
        // start and end are quoted into the time bounds, and both bounds are exclusive.
        StringBuilder sb = new StringBuilder(String.format(sqlFormat, db, quoteLiteral(start), quoteLiteral(end)));

        // Each loop's sub-loop URL becomes a regular expression matched against the code tag.
        List<String> codes = deviceLoops.stream().map(DeviceLoop::getSubLoopUrl).collect(Collectors.toList());

        // Emits one clause per loop-node pair and puts or in front of every clause except the
        // first (i and j both 0). In InfluxQL and binds tighter than or, so two loops with nodes P
        // and Q give four pairs, each requiring both its code and its node. Slashes are escaped
        // because the regex is delimited by /.
        for (int i = 0; i < codes.size(); i++) {
            for (int j = 0; j < nodes.size(); j++) {
                if (j + i == 0)
                    sb.append(String.format(" code=~/%s/ and node = '%s' ",
                            codes.get(i).replace("/", "\\/"), quoteLiteral(nodes.get(j))));
                else
                    sb.append(String.format(" or code=~/%s/ and node = '%s' ",
                            codes.get(i).replace("/", "\\/"), quoteLiteral(nodes.get(j))));
            }
        }
        // Grouping by node and code returns each loop-node combination as its own series, with
        // time buckets aligned to the Asia/Shanghai zone.
        sb.append(") group by time(").append(group).append("),node,code TZ('Asia/Shanghai')");
        log.info("执行influxsql ： {}", sb.toString());
        return InfluxUtil.exeSql(db, sb.toString());
    }

    /**
     * 查询给定数据库中的node数据节点
     */
    public List<String> showNodes(String db) {
        // Runs SHOW TAG VALUES for the node key, again using the database name as the measurement.
        // An error reported at either level is logged, and whatever was collected is returned,
        // which can be a short or empty list.
        List<String> nodes = new ArrayList<>();
        QueryResult nodeQueryResult = InfluxUtil.exeSql(db, String.format("show tag values from %s with key=node", db));
        if (!nodeQueryResult.hasError()) {
            nodeQueryResult.getResults().forEach(result -> {
                if (!result.hasError()) {
                    result.getSeries().forEach(series -> {
                        series.getValues().forEach(values -> {
                            // Each row is key then value, so index 1 is the tag value; it is
                            // trimmed before it is added.
                            String node = values.get(1).toString().trim();
                            nodes.add(node);
                        });
                    });
                } else {
                    log.error(result.getError());
                }
            });
        } else {
            log.error(nodeQueryResult.getError());
        }
        return nodes;
    }

    /**
     * 查询某次预警的全部所有属性的数据快照
     */
    @Cacheable(key = "'dataSnapshot:'+#alarmId")
    public QueryResult dataSnapshot(Integer alarmId) {

        // Cached per alarm id under a dataSnapshot: prefix, which keeps these keys apart from the
        // query-object keys of powerNumberByTimeRange in the same cache.
        Alarm alarm = alarmService.getById(alarmId);
        Integer projectId = alarm.getProjectId();
        String db = projectService.getProjectDb(projectId);

        Date startTime = alarm.getStartTime();
        String time = InfluxUtil.getTimeStr(startTime);
        String code = alarm.getCode();

        // first(val) grouped by node gives, for each node of the alarm's exact code, the earliest
        // value at or after the alarm start.
        return InfluxUtil.exeSql(db, String.format("select first(val) from %s where time >= '%s' and code = '%s' group by node ", db, time, code));
    }

    /**
     * 获取区域当天每小时的功率合计
     */
    public JsonResult activePowerGenerationTodayOfArea(Integer areaId) {

        // Input loops of the area. The project is taken from the first loop and stays 0 when the
        // area has none; in that case the empty id list makes the assertion in
        // powerNumberByTimeRange throw.
        List<DeviceLoop> list = deviceLoopService.list(
                new QueryWrapper<DeviceLoop>()
                        .eq("loop_type", "IN")
                        .eq("aid", areaId)
        );

        Integer projectId = 0;
        if (!list.isEmpty()) {
            projectId = list.get(0).getProjectId();
        }
        // Copied into a final variable because the anonymous initializer below can only capture
        // effectively final locals.
        final Integer finalProjectId = projectId;
        List<Integer> deviceLoopIds = list.stream().map(DeviceLoop::getLoopId).collect(Collectors.toList());

        // The range runs from the time returned by CalendarUtils.currentDay() to one day later.
        Calendar calendar = CalendarUtils.currentDay();
        Date today = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        Date tomorrow = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        //24个小时的 power
        Double[] result = new Double[24];

        InfluxQueryVo influxQueryVo = new InfluxQueryVo() {{
            setNodes(new ArrayList<String>() {{
                add("P");
            }});
            // One-hour buckets over a one-day range give up to 24 rows per series, and row x is
            // added into slot x.
            setGroup("1h");
            setProjectId(finalProjectId);
            setDeviceLoopIdList(deviceLoopIds);
            setStart(dateFormat.format(today));
            setEnd(dateFormat.format(tomorrow));
        }};

        QueryResult queryResult = powerNumberByTimeRange(influxQueryVo);
        // Only the first result is read, since a single statement was sent; series is null when
        // nothing matched.
        List<QueryResult.Series> series = queryResult.getResults().get(0).getSeries();

        if (series != null) {
            // Each series is one loop with the P node. Its column 4 is the spread alias, following
            // the select order time, mean, max, min, spread. That value is added into the slot of
            // the same row index, so with two loops slot 3 holds the sum of both spreads for hour
            // 3. Rows whose spread is null are skipped.
            for (int j = 0; j < series.size(); j++) {
                List<List<Object>> values = series.get(j).getValues();
                for (int x = 0; x < values.size(); x++) {
                    if (values.get(x).size() > 1 && values.get(x).get(4) != null) {
                        if (result[x] == null) {
                            result[x] = Double.parseDouble(String.valueOf(values.get(x).get(4)));
                        } else {
                            result[x] += Double.parseDouble(String.valueOf(values.get(x).get(4)));
                        }
                    }
                }
            }
        }
        return JsonResult.success().addData("data", result);

    }


    /**
     * 统计回路全部、今年、本月、今天的功率最大值、最小值、平均值
     */
    public JsonResult workLoad(Integer deviceLoopId) {
        // A null id or an unknown loop raises IllegalArgumentException, while a loop whose loopId
        // is null or not positive gets a null return instead of a JsonResult.
        Assert.notNull(deviceLoopId, "回路id不能为空 不能为空");
        DeviceLoop deviceLoop = deviceLoopService.getById(deviceLoopId);
        Assert.notNull(deviceLoop, "无设备回路");

        Integer projectId = deviceLoop.getProjectId();

        if (deviceLoop.getLoopId() == null || deviceLoop.getLoopId() <= 0) {
            return null;
        }

        //查询今天
        Calendar calendar = CalendarUtils.currentDay();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        // start and end cover today. The same calendar is then walked to the month and year
        // bounds, so the order of the adds below matters.
        String start = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        String end = simpleDateFormat.format(calendar.getTime());

        String db = projectService.getProjectDb(projectId);

        //本月
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.DATE, 1);
        String monthStart = simpleDateFormat.format(calendar.getTime());
        //下个月
        calendar.add(Calendar.MONTH, 1);
        String monthEnd = simpleDateFormat.format(calendar.getTime());
        //今年
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        String yearStart = simpleDateFormat.format(calendar.getTime());
        //明年
        calendar.add(Calendar.YEAR, 1);
        String yearEnd = simpleDateFormat.format(calendar.getTime());

        String sqlFormat = "select mean(val) as mean, max(val) as max, min(val) as min, SPREAD(val) as spread " +
                "from %s where (time > '%s' and time < '%s' ) and code = '%s' and node = 'P'";

        String sqlFormatAll = "select mean(val) as mean, max(val) as max, min(val) as min, SPREAD(val) as spread " +
                "from %s where code = '%s' and node = 'P' ";
        // Each aggregate runs as its own statement, matching the loop's sub-loop URL as a regex on
        // code. For max and min the returned time is that of the selected point.
        String sqlFormatAllMax = "select max(val) as max " +
                "from %s where code =~/%s/ and node = 'P' ";
        String sqlFormatAllMin = "select min(val) as min " +
                "from %s where code =~/%s/ and node = 'P' ";
        String sqlFormatAllMean = "select mean(val) as mean " +
                "from %s where code =~/%s/ and node = 'P' ";

        String sqlFormatMax = "select max(val) as max " +
                "from %s where (time > '%s' and time < '%s' ) and code =~/%s/ and node = 'P' ";
        String sqlFormatMin = "select min(val) as min " +
                "from %s where (time > '%s' and time < '%s' ) and code =~/%s/ and node = 'P' ";
        String sqlFormatMean = "select mean(val) as mean " +
                "from %s where (time > '%s' and time < '%s' ) and code =~/%s/ and node = 'P' ";

        Map<String, Object> map = new HashMap<>();

        // Fixed order max, min, mean. The map keys come from the column alias, not from this
        // order.
        List<String> list = new ArrayList<String>() {{
            add(sqlFormatAllMax);
            add(sqlFormatAllMin);
            add(sqlFormatAllMean);
        }};

        List<String> listByDay = new ArrayList<String>() {{
            add(sqlFormatMax);
            add(sqlFormatMin);
            add(sqlFormatMean);
        }};

        StringBuilder sb = null;
        QueryResult queryResult = null;
        QueryResult.Series series = null;
        //按 max min mean 顺序

        for (int i = 0; i < list.size(); i++) {
            sb = new StringBuilder(String.format(list.get(i), db,
                    deviceLoop.getSubLoopUrl().replace("/", "\\/")));
            sb.append(" group by ").append("node,code TZ('Asia/Shanghai')");
            log.info("执行influxsql ： {}", sb.toString());
            queryResult = InfluxUtil.exeSql(db, sb.toString());
            if (queryResult.getResults().get(0).getSeries() == null)
                break;
            // Only the first series is read, although grouping by node and code can return more
            // when the regex matches several codes.
            series = queryResult.getResults().get(0).getSeries().get(0);
            map.put("all" + series.getColumns().get(1), series.getValues().get(0).get(1));
            map.put("all" + series.getColumns().get(1) + "time", series.getValues().get(0).get(0));
        }

        // Same queries bounded by yearStart and yearEnd, stored under year-prefixed keys.
        for (int i = 0; i < listByDay.size(); i++) {
            sb = new StringBuilder(String.format(listByDay.get(i), db,
                    yearStart, yearEnd,
                    deviceLoop.getSubLoopUrl().replace("/", "\\/")));
            sb.append(" group by ").append("node,code TZ('Asia/Shanghai')");
            log.info("执行influxsql ： {}", sb.toString());
            queryResult = InfluxUtil.exeSql(db, sb.toString());
            if (queryResult.getResults().get(0).getSeries() == null)
                break;
            series = queryResult.getResults().get(0).getSeries().get(0);
            map.put("year" + series.getColumns().get(1), series.getValues().get(0).get(1));
            map.put("year" + series.getColumns().get(1) + "time", series.getValues().get(0).get(0));
        }

        // Same queries bounded by monthStart and monthEnd, stored under month-prefixed keys.
        for (int i = 0; i < listByDay.size(); i++) {
            sb = new StringBuilder(String.format(listByDay.get(i), db,
                    monthStart, monthEnd,
                    deviceLoop.getSubLoopUrl().replace("/", "\\/")));
            sb.append(" group by ").append("node,code TZ('Asia/Shanghai')");
            log.info("执行influxsql ： {}", sb.toString());
            queryResult = InfluxUtil.exeSql(db, sb.toString());
            if (queryResult.getResults().get(0).getSeries() == null)
                break;
            series = queryResult.getResults().get(0).getSeries().get(0);
            map.put("month" + series.getColumns().get(1), series.getValues().get(0).get(1));
            map.put("month" + series.getColumns().get(1) + "time", series.getValues().get(0).get(0));
        }

        // Today's values are stored unprefixed, as max, maxtime, min, mintime, mean and meantime.
        for (int i = 0; i < listByDay.size(); i++) {
            sb = new StringBuilder(String.format(listByDay.get(i), db, start, end,
                    deviceLoop.getSubLoopUrl().replace("/", "\\/")));
            sb.append(" group by ").append("node,code TZ('Asia/Shanghai')");
            log.info("执行influxsql ： {}", sb.toString());
            queryResult = InfluxUtil.exeSql(db, sb.toString());
            if (queryResult.getResults().get(0).getSeries() == null)
                break;
            series = queryResult.getResults().get(0).getSeries().get(0);
            map.put(series.getColumns().get(1), series.getValues().get(0).get(1));
            map.put(series.getColumns().get(1) + "time", series.getValues().get(0).get(0));
        }

        return JsonResult.success().addData("res", map);
    }

}
