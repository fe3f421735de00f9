/*
 * Reads electricity meter time series from InfluxDB for device loops and shapes them for callers:
 * raw points, points grouped by an interval, monthly consumption rankings, hourly today and
 * yesterday curves summed across loops, and per-loop readings of Ia, P and PF for an area with
 * sorting and paging. Every query follows the same path. The loop is looked up, the project
 * database name is resolved, and an InfluxQuery is built from the loop's sub-loop url (slashes
 * escaped for use as a regex), a node and the database. An InfluxQL string is then formatted, run
 * through InfluxUtil.exeSql, and each series row is parsed into InfluxData. The only state is the
 * injected services and constant query templates.
 */
package com.lordara.service.impl;

import com.lordara.entity.DeviceLoop;
import com.lordara.entity.HistoryCurveDataParamVo;
import com.lordara.entity.HistoryCurveDataResultVo;
import com.lordara.entity.InfluxData;
import com.lordara.entity.InfluxQuery;
import com.lordara.entity.PageResultInfo;
import com.lordara.mapper.DeviceLoopMapper;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.PowerService;
import com.lordara.service.ProjectService;
import com.lordara.util.CalendarUtils;
import com.lordara.util.InfluxUtil;
import com.lordara.util.JsonResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.influxdb.dto.QueryResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds no mutable state of its own, so the parallel stream in getPoints(List) only shares the
 * injected services between threads.
 */
@Service
public class PowerServiceImpl implements PowerService {

    private static final Logger log = LoggerFactory.getLogger(PowerServiceImpl.class);

    /**
     * Used only to turn an area id into its project id, which selects the database for area
     * rankings.
     */
    @Resource
    private AreaService areaService;

    /**
     * Supplies single loops by id and the main ("in") and special ("out") loop lists for a project
     * or area.
     */
    @Resource
    private DeviceLoopService deviceLoopService;

    /**
     * Supplies the in and out loops of an area for the extremum analysis methods.
     */
    @Resource
    private DeviceLoopMapper deviceLoopMapper;

    /**
     * Resolves the InfluxDB database name, either from a loop id or from a project id.
     */
    @Resource
    private ProjectService projectService;

    /**
     * Placeholders in order are the measurement, node, code regex, start time and end time.
     * Callers pass the database name as the measurement. The code goes between regex slashes,
     * which is why callers escape "/" in it.
     */
    private static final String POINTS_SQL = "select * from %s where node='%s' and  code =~/%s/  and time >= '%s' and time <= '%s' tz('Asia/Shanghai') ";

    /**
     * Same filter as POINTS_SQL, but takes the last value in each time bucket. The sixth
     * placeholder is the bucket duration, inserted without quotes, so it must come from
     * durationLiteral.
     */
    private static final String POINTS_GROUP_SQL = "select last(val) from %s where node='%s' and  code=~/%s/  and time >= '%s' and time <= '%s' group by time(%s) tz('Asia/Shanghai') ";

    /**
     * Backslashes are doubled first so the backslashes added before quotes are not doubled again.
     * For example, a'b becomes a\'b. A null argument becomes the text "null" through
     * String.valueOf.
     */
    private static String escapeInflux(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Accepts only digits followed by one InfluxQL unit, so "15m" and "2h" pass while "1h30m", "15
     * m" or null throw IllegalArgumentException before any query is built.
     */
    private static String durationLiteral(String group) {
        if (group == null || !group.matches("\\d+(ns|u|\u00b5|ms|s|m|h|d|w)")) {
            throw new IllegalArgumentException("invalid group interval: " + group);
        }
        return group;
    }

    private double getPowerNumber(List<InfluxData> list) {
        int size = list.size();
        if (size < 2) {
            return 0;
        }
        return Double.parseDouble(list.get(size - 1).getVal()) - Double.parseDouble(list.get(0).getVal());
    }

    /**
     * The loop id must resolve to a loop, because its sub-loop url is dereferenced directly.
     * Returns every raw point in the range, or an empty list when InfluxDB has no data.
     */
    public List<InfluxData> getPoints(Integer deviceLoopId, String node, Date start, Date end) {

        DeviceLoop deviceLoop = deviceLoopService.getById(deviceLoopId);

        String db = projectService.getProjectDbByLoopId(deviceLoopId);

        // The sub-loop url is used as a regex between slashes, so each "/" is written as "\/" to
        // keep it from closing the regex.
        InfluxQuery query = new InfluxQuery(deviceLoop.getSubLoopUrl().replace("/", "\\/"),node,db);

        // Only the node is escaped, because it is the one value placed inside single quotes.
        String sql = String.format(POINTS_SQL,db,escapeInflux(query.getNode()),query.getCode(), InfluxUtil.getTimeStr(start),
                InfluxUtil.getTimeStr(end));

        QueryResult queryResult = InfluxUtil.exeSql(query.getDb(),sql);
        // 点的集合
        List<InfluxData> influxDataList = new ArrayList<>();
        // 当没数据的时候，queryResult返回不是null，而是里面contactResults为空
        if (InfluxUtil.hasVal(queryResult)) {

            // Flattens all results and series into one list, keeping the order InfluxDB returned.
            for (QueryResult.Result result : queryResult.getResults()) {

                for (QueryResult.Series series : result.getSeries()) {
                    for (List<Object> value : series.getValues()) {
                        InfluxData influxData = InfluxData.parse(series, value);

                        influxDataList.add(influxData);
                    }

                }

            }

        }
        return influxDataList;

    }

    /**
     * Each loop id gets its own independent query on the common fork-join pool. Collecting an
     * ordered stream keeps the result lists in the same order as loopsId.
     */
    public List<List<InfluxData>> getPoints(List<Integer> loopsId, String node, Date start, Date end) {
        // 并行流
        return loopsId.parallelStream().map(id -> getPoints(id, node, start, end)).collect(Collectors.toList());
    }

    @Override
    public JsonResult pointsByLoop(Integer deviceLoopId, String node, Date start, Date end, String group) {
        // Delegates to the private overload that returns a fail result when there is no series.
        return getPoints(deviceLoopId, node, start, end,group);
    }

    @Override
    public JsonResult nodesPointsByLoop(Integer deviceLoopId, String nodes, Date start, Date end, String group) {
        String[] split = nodes.split(",");
        HashMap<String, List<InfluxData>> map = new HashMap<>();
        for (String s : split) {
            map.put(s, pointOfInfluxData(deviceLoopId, s, start, end, group));
        }

        return JsonResult.success().addData("points", map);
    }

    private JsonResult getPoints(Integer deviceLoopId, String node, Date start, Date end, String group) {
        // A null list means the query returned no series, which gives a fail result. An empty but
        // non-null list still counts as success.
        List<InfluxData> influxDataList = pointOfInfluxData(deviceLoopId, node, start, end, group);
        if (influxDataList != null) {
            return JsonResult.success().addData("points", influxDataList);
        }
        return JsonResult.fail("暂无数据");
    }

    /**
     * Moves start back by one interval and takes last(val) per bucket. It formats numeric values
     * to two decimals, drops the last point, then adds the interval to every timestamp. Each
     * value, the last reading in its bucket, is therefore stamped one interval after its bucket's
     * start time. Returns null when the first result has no series.
     */
    private List<InfluxData> pointOfInfluxData(Integer deviceLoopId, String node, Date start, Date end, String group) {
        group = durationLiteral(group);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        long timediff = 0;
        // Example: "15m" gives i = -15, so start moves 15 minutes earlier and timediff =
        // 60*1000*15 = 900,000 ms. "2h" gives 7,200,000 ms and "1d" gives 86,400,000 ms. The units
        // s, ms, w, ns, u and µ match none of these branches, so neither start nor the timestamps
        // are shifted for them.
        if (group.endsWith("m")) {
            // Prefixing "-" to the digits gives a negative count, which moves the calendar back,
            // and multiplying by -1 makes timediff positive. Digits beyond the int range throw
            // NumberFormatException.
            int i = Integer.parseInt("-" + group.substring(0, group.length() - 1));
            calendar.add(Calendar.MINUTE, i);
            timediff = (60 * 1000L) * i * -1;
        } else if (group.contains("h")) {
            int i = Integer.parseInt("-" + group.substring(0, group.length() - 1));
            calendar.add(Calendar.HOUR_OF_DAY, i);
            timediff = (60 * 60 * 1000L) * i * -1;
        } else if (group.contains("d")) {
            int i = Integer.parseInt("-" + group.substring(0, group.length() - 1));
            calendar.add(Calendar.DATE, i);
            timediff = (60 * 60 * 24 * 1000L) * i * -1;
        }
        // Moving start back one interval lets the first bucket include the reading just before the
        // requested start.
        start = calendar.getTime();
        DeviceLoop deviceLoop = deviceLoopService.getById(deviceLoopId);
        String db = projectService.getProjectDbByLoopId(deviceLoopId);
        InfluxQuery query = new InfluxQuery(deviceLoop.getSubLoopUrl().replace("/", "\\/"),node,db);

        // group is inserted raw into time(...). That is only acceptable because durationLiteral
        // has already rejected anything but a bare duration.
        String sql = String.format(POINTS_GROUP_SQL,db,escapeInflux(query.getNode()),query.getCode(), InfluxUtil.getTimeStr(start),
                InfluxUtil.getTimeStr(end),group);

        QueryResult queryResult = InfluxUtil.exeSql(query.getDb(),sql);

        log.info("execute influxdb sql :{}", sql);

        List<InfluxData> influxDataList = new ArrayList<>();

        // "#0.00" always prints two decimals, so 12.3456 becomes "12.35" and 0.5 becomes "0.50".
        // The decimal separator comes from the default locale.
        DecimalFormat df = new DecimalFormat("#0.00");
        // 当没数据的时候，queryResult返回不是null，而是里面contactResults为空
        if (InfluxUtil.hasVal(queryResult)) {

            for (QueryResult.Result result : queryResult.getResults()) {

                for (QueryResult.Series series : result.getSeries()) {
                    for (List<Object> value : series.getValues()) {
                        InfluxData influxData = InfluxData.parseLast(series, value);

                        // Null or empty values, which last() leaves for buckets with no readings,
                        // are kept as they are. Only numeric values are reformatted.
                        if (influxData.getVal() != null) {
                            if (!("".equals(influxData.getVal()))) {
                                influxData.setVal(df.format(Double.parseDouble(influxData.getVal())));
                            }
                        }
                        influxDataList.add(influxData);
                    }
                }
            }
        }
        // Reads the first result's series directly. A null series here means no data, and the
        // caller turns that into a fail result.
        List<QueryResult.Series> series = queryResult.getResults().get(0).getSeries();
        if (series != null) {
            // Removes the point whose index is the size of the first series minus one. With a
            // single series, that is the last bucket.
            influxDataList.remove(series.get(0).getValues().size() - 1);
            for (InfluxData point : influxDataList) {
                // timediff is 0 for units the branches above do not match, so those timestamps
                // stay unchanged.
                point.setTime(new Date(point.getTime().getTime() + timediff));
            }
            return influxDataList;
        }
        return null;
    }


    @Override
    public Map<String, List<Map<String, Object>>> loopsPowerRankingsByProject(Integer projectId, Date date) {

        // The calendar uses the default time zone. It is cut to day 1 of the given date's month at
        // 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Date start = calendar.getTime();

        // For any day of month M, start is day 1 of M, lastMonthStart is day 1 of M-1, and end is
        // day 1 of M+1 (back one month, then forward two). Calendar handles the year boundary, so
        // M = January gives the previous December.
        calendar.add(Calendar.MONTH,-1);
        Date lastMonthStart = calendar.getTime();
        calendar.add(Calendar.MONTH,2);
        Date end = calendar.getTime();

        // Special loops are reported under "out" and main loops under "in".
        List<DeviceLoop> deviceLoopListSpecial = deviceLoopService.specialLoopByProject(projectId);
        List<DeviceLoop> deviceLoopListIN = deviceLoopService.mainLoopByProject(projectId);

        // Four rankings are built: this month and last month for each loop group. Each loop needs
        // two or three InfluxDB queries per ranking inside getElectricityPowerNum.
        List<Map<String, Object>> INToday = getRankings(deviceLoopListIN, projectId, start, end);
        List<Map<String, Object>> INTodayLastMonth = getRankings(deviceLoopListIN, projectId, lastMonthStart, start);
        List<Map<String, Object>> today = getRankings(deviceLoopListSpecial, projectId, start, end);
        List<Map<String, Object>> todayLastMonth = getRankings(deviceLoopListSpecial, projectId, lastMonthStart, start);


        // Adds the month-over-month position changes and both months' proportions to this month's
        // entries.
        today = powerRankingOrder(today, todayLastMonth);
        INToday = powerRankingOrder(INToday, INTodayLastMonth);

        Map<String, List<Map<String, Object>>> result = new HashMap<>(2);
        result.put("out", today);
        result.put("in", INToday);
        return result;
    }

    @Override
    public Map<String, List<Map<String, Object>>> loopsPowerRankingsByArea(Integer areaId, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Date start = calendar.getTime();

        calendar.add(Calendar.MONTH,-1);
        Date lastMonthStart = calendar.getTime();
        calendar.add(Calendar.MONTH,2);
        Date end = calendar.getTime();
        Integer projectId = areaService.getById(areaId).getProjectId();
        List<DeviceLoop> deviceLoopListSpecial = deviceLoopService.specialLoopByArea(areaId);
        List<DeviceLoop> deviceLoopListIN = deviceLoopService.mainLoopByArea(areaId);

        List<Map<String, Object>> INToday = getRankings(deviceLoopListIN, projectId, start, end);
        List<Map<String, Object>> today = getRankings(deviceLoopListSpecial, projectId, start, end);

        today = powerRankingOrder(today);
        INToday = powerRankingOrder(INToday);

        Map<String, List<Map<String, Object>>> result = new HashMap<>(2);
        result.put("out", today);
        result.put("in", INToday);
        return result;
    }

    @Override
    public Map<String, List<Map<String, Object>>> loopsPowerRankingsByArea(Integer areaId, Date date, String type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date start = calendar.getTime();

        calendar.add(Calendar.MONTH, -1);
        Date lastMonthStart = calendar.getTime();
        calendar.add(Calendar.MONTH, 2);
        Date end = calendar.getTime();
        Integer projectId = areaService.getById(areaId).getProjectId();
        List<DeviceLoop> deviceLoopList;
        switch (type) {
            case "in": deviceLoopList = deviceLoopService.mainLoopByArea(areaId);break;
            case "out": deviceLoopList = deviceLoopService.specialLoopByArea(areaId);break;
            default:return null;
        }
        List<Map<String, Object>> today = getRankings(deviceLoopList, projectId, start, end);
        today = powerRankingOrder(today);
        Map<String, List<Map<String, Object>>> result = new HashMap<>(2);
        result.put(type, today);
        return result;
    }

    /**
     * todayIndex is 1-based in the order getRankings produced, so the largest consumption gets 1.
     */
    private List<Map<String, Object>> powerRankingOrder(List<Map<String, Object>> today) {
        double todayTotal = 0;
        for (int i = 0; i < today.size(); i++) {
            todayTotal += (double) today.get(i).get("sum");
            today.get(i).put("todayIndex", i+1);
        }

        for (int i = 0; i < today.size(); i++) {
            today.get(i).put("proportion", (double) today.get(i).get("sum") / todayTotal);
        }
        return today;
    }

    /**
     * Both lists are first reversed from getRankings' descending order, so index 0 is the smallest
     * consumer and todayIndex 1 is the smallest sum, unlike the one-argument overload. Each loop's
     * position i this month is compared with its position j last month. Example: this month
     * reversed [A,B,C] and last month reversed [B,A,C] give A "up" "+1", B "down" "-1", and C
     * "equal" "-".
     */
    private List<Map<String, Object>> powerRankingOrder(List<Map<String, Object>> today, List<Map<String,Object>> todayLastMonth) {
        double todayTotal = 0;
        double lastMonthTotal = 0;
        Collections.reverse(today);
        Collections.reverse(todayLastMonth);
        for (int i = 0; i < today.size(); i++) {
            todayTotal += (double) today.get(i).get("sum");
            // Both lists come from getRankings over the same loop list, so they have equal length
            // and index i is valid in both.
            lastMonthTotal += (double) todayLastMonth.get(i).get("sum");
            for (int j = 0; j < todayLastMonth.size(); j++) {
                if (today.get(i).get("loopId").equals(todayLastMonth.get(j).get("loopId"))) {
                    if (i == j) {
                        today.get(i).put("index", "-");
                        today.get(i).put("diff", 0);
                        today.get(i).put("order", "equal");
                    } else if (i > j){
                        int diff = i - j;
                        today.get(i).put("index", "-" + diff);
                        today.get(i).put("diff", diff);
                        today.get(i).put("order", "down");
                    } else {
                        int diff = j - i;
                        today.get(i).put("index", "+" + diff);
                        today.get(i).put("diff", diff);
                        today.get(i).put("order", "up");
                    }
                    // Both rankings hold the same loops, so every entry of today gets a
                    // lastMonthSum here. The proportion loop below reads it back without a null
                    // check.
                    today.get(i).put("lastMonthSum", todayLastMonth.get(j).get("sum"));
                    today.get(i).put("lastMonthIndex", j+1);
                    today.get(i).put("todayIndex", i + 1);
                }
            }
        }

        for (int i = 0; i < today.size(); i++) {
            today.get(i).put("proportion", (double) today.get(i).get("sum") / todayTotal);
            today.get(i).put("lastMonthProportion", (double) today.get(i).get("lastMonthSum") / lastMonthTotal);
        }
        return today;
    }

    /**
     * Key extractor for the ranking comparator. It parses sum through toString, so any numeric sum
     * value works.
     */
    public static double sortMap(Map<String, Object> map) {
        return Double.parseDouble(map.get("sum").toString());
    }

    /**
     * get Electricity array  top to bottom
     * @param loops loops
     * @param projectId project id
     * @param start startTime
     * @param end endTime
     * @return loops and Electricity array
     */
    private List<Map<String, Object>> getRankings(List<DeviceLoop> loops, Integer projectId, Date start, Date end) {
        // The same database serves every loop in the list. Each loop's total-energy node
        // "PA_total" is queried over [start, end].
        String db = projectService.getProjectDb(projectId);
        // Created per call and used only by the sequential stream below, since SimpleDateFormat is
        // not thread-safe. Start and end are formatted with a literal 'Z' suffix and parsed back
        // by InfluxUtil.strToDate before querying.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // distinct() relies on DeviceLoop equality to keep a loop listed twice from being ranked
        // twice.
        return loops.stream().distinct().map(loop -> {
            InfluxQuery query = new InfluxQuery(loop.getSubLoopUrl().replace("/", "\\/"), "PA_total", db);
            double powerNum = getElectricityPowerNum(query, InfluxUtil.strToDate(simpleDateFormat.format(start)), InfluxUtil.strToDate(simpleDateFormat.format(end)), db);
            Map<String, Object> map = new HashMap<>();
            map.put("sum", powerNum);
            map.put("loopName", loop.getLoopName());
            map.put("loopId", loop.getLoopId());
            map.put("loopType", loop.getLoopType());
            return map;
        }).sorted(Comparator.comparing(PowerServiceImpl::sortMap).reversed()).collect(Collectors.toList());
    }

    private void pointsProcess(List<InfluxData> totalPowerPoints) {
        // 1.时间排序
        InfluxUtil.sortByTime(totalPowerPoints);
        // 2.去除开头的负数
        InfluxUtil.powerNumFilter(totalPowerPoints);
        // 3.获取用电量
        getPowerNumber(totalPowerPoints);
        // 4.设置用电量
        InfluxUtil.setPowerNum(totalPowerPoints);
    }

    /**
     * Computes consumption from a cumulative meter reading. The baseline is the last reading at or
     * before start. If there is none, it falls back to the first reading at or after start. The
     * closing value is the last reading at or before end. For example, a baseline of 1200.5 and a
     * closing value of 1350.0 give 149.5. Any zero or negative difference returns 0.
     */
    public double getElectricityPowerNum(InfluxQuery query, Date start, Date end, String db) {
        // 理论上，回路应该只关注总电量，也就是PA_total
        String selectFirstSql = "select last(val) from %s where node = '%s' and code =~/%s/  and time <= '%s'";
        selectFirstSql = String.format(selectFirstSql, db, query.getNode(), query.getCode(), InfluxUtil.getTimeStr(start));
        String selectSecondFirstSql = "select first(val) from %s where node = '%s' and code =~/%s/  and time >= '%s'";
        selectSecondFirstSql = String.format(selectSecondFirstSql, db, query.getNode(), query.getCode(), InfluxUtil.getTimeStr(start));
        String selectLastSql = "select last(val) from %s where node = '%s' and code =~/%s/  and time <= '%s'";
        selectLastSql = String.format(selectLastSql, db, query.getNode(), query.getCode(), InfluxUtil.getTimeStr(end));

        QueryResult firstQueryResult = InfluxUtil.exeSql(query.getDb(),selectFirstSql);
        List<QueryResult.Series> firstSeries = firstQueryResult.getResults().get(0).getSeries();
        // A loop with no reading before start, such as one whose meter first reports mid-range,
        // uses its first later reading as the baseline.
        if (firstSeries == null) {
            firstQueryResult = InfluxUtil.exeSql(query.getDb(), selectSecondFirstSql);
            firstSeries = firstQueryResult.getResults().get(0).getSeries();
        }

        QueryResult lastQueryResult = InfluxUtil.exeSql(query.getDb(), selectLastSql);
        List<QueryResult.Series> lastSeries = lastQueryResult.getResults().get(0).getSeries();

        // 如果其中点的val为null，则返回0
        if (InfluxUtil.hasVal(firstQueryResult) && InfluxUtil.hasVal(lastQueryResult)) {
            double last = Double.parseDouble(lastSeries.get(0).getValues().get(0).get(1).toString());
            double first = Double.parseDouble(firstSeries.get(0).getValues().get(0).get(1).toString());
            double res = last - first;
            return res <= 0 ? 0 : res;
        }
        return 0;
    }

    @Override
    public Map<String, List<InfluxData>> powerHistoryCurvePointsByLoops(List<Integer> deviceLoopIds, String node) {
        // Inner maps are keyed by the loop's position in deviceLoopIds, not by its id. Positions
        // 0..n-1 are what the summing loops below walk.
        Map<String, Map<Integer, List<InfluxData>>> map = new HashMap<>();
        map.put("today", new HashMap<>());
        map.put("yesterday", new HashMap<>());

        Calendar calendar = CalendarUtils.currentDay();

        Date today = calendar.getTime();
        // tomorrow is one day after today, and adding -2 then gives yesterday. Yesterday's curve
        // spans [yesterday, today] and today's spans [today, tomorrow].
        calendar.add(Calendar.DATE, 1);

        Date tomorrow = calendar.getTime();
        calendar.add(Calendar.DATE, -2);

        Date yesterday = calendar.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        for (int i = 0; i < deviceLoopIds.size(); i++) {

            // 获取对应回路1小时间隔点数据并存储
            map.get("yesterday").put(i,  get1hPoints(deviceLoopIds.get(i), node, InfluxUtil.strToDate(simpleDateFormat.format(yesterday)), InfluxUtil.strToDate(simpleDateFormat.format(today))));
            map.get("today").put(i, get1hPoints(deviceLoopIds.get(i), node, InfluxUtil.strToDate(simpleDateFormat.format(today)), InfluxUtil.strToDate(simpleDateFormat.format(tomorrow))));
        }

        Map<String, List<InfluxData>> result = new HashMap<>();
        // With exactly one loop id its own points are the result.
        if (map.get("yesterday").size() > 0) {
            int i;
            // Picks the first non-empty list as the running total. The i++ before break makes the
            // next loop start just after it. For example, list sizes [0, 24, 24] pick index 1 and
            // then add index 2.
            for (i = 0; i < map.get("yesterday").size(); i++) {
                List<InfluxData> influxDatas = map.get("yesterday").get(i);
                if (influxDatas.size() > 0) {
                    result.put("yesterday", influxDatas);
                    i++;
                    break;
                }
            }
            for ( ; i < map.get("yesterday").size(); i++) {
                List<InfluxData> influxDatas = map.get("yesterday").get(i);
                if (influxDatas.size() > 0) {
                    // 将influxData的val相累加，并且返回result
                    List<InfluxData> data = result.get("yesterday");
                    // Points are paired by position j, so each later list needs at least as many
                    // points as the first non-empty one. The values are added into the first
                    // list's InfluxData objects in place.
                    for (int j = 0;j < data.size(); j++) {
                        InfluxData influxData = data.get(j);
                        influxData.setVal(Double.parseDouble(data.get(j).getVal()) + Double.parseDouble(influxDatas.get(j).getVal()));
                        data.set(j, influxData);
                    }
                    result.put("yesterday", data);
                }
            }
        }

        // Same accumulation as for yesterday. If every loop is empty, the key "today" is never
        // put.
        if (map.get("today").size()>0) {
            int i;
            for (i = 0; i < map.get("today").size(); i++) {
                List<InfluxData> influxDatas = map.get("today").get(i);
                if (influxDatas.size() > 0) {
                    result.put("today", influxDatas);
                    i++;
                    break;
                }
            }
            for (; i < map.get("today").size(); i++) {
                List<InfluxData> influxDatas = map.get("today").get(i);
                if (influxDatas.size() > 0) {
                    // 将influxData的val相累加，并且返回result
                    List<InfluxData> data = result.get("today");
                    for (int j = 0;j < data.size(); j++) {
                        InfluxData influxData = data.get(j);
                        influxData.setVal(Double.parseDouble(data.get(j).getVal()) + Double.parseDouble(influxDatas.get(j).getVal()));
                        data.set(j, influxData);
                    }
                    result.put("today", data);
                }
            }
            return result;
        }

        return result;

    }

    /**
     * Returns hourly last values for one loop. Start is moved back one hour, and end is capped at
     * the current time. Missing values are filled from their neighbours, the last bucket is
     * dropped, and each timestamp moves forward one hour.
     */
    public List<InfluxData> get1hPoints(Integer deviceLoopId, String node, Date start, Date end) {
        DeviceLoop deviceLoop = deviceLoopService.getById(deviceLoopId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        start = calendar.getTime();
        // Capping end at now keeps hours that have not happened yet from producing empty buckets.
        if (end.getTime() > new Date().getTime()) {
            end = new Date();
        }
        InfluxQuery query = new InfluxQuery(deviceLoop.getSubLoopUrl().replace("/", "\\/"),node,projectService.getProjectDbByLoopId(deviceLoopId));

        // Unlike the other queries, the quoted node is used as the measurement and there is no
        // node filter. The start bound is exclusive.
        String sql = String.format("select last(val) from \"%s\" where  code =~/%s/  and time > '%s' and time <= '%s' group by time(1h) tz('Asia/Shanghai') ", escapeInflux(query.getNode()),query.getCode(), InfluxUtil.getTimeStr(start),
                InfluxUtil.getTimeStr(end));
        System.out.println(sql);
        QueryResult queryResult = InfluxUtil.exeSql(query.getDb(),sql);
        // 点的集合
        List<InfluxData> influxDataList = new ArrayList<>();

        // 当没数据的时候，queryResult返回不是null，而是里面contactResults为空
        if (InfluxUtil.hasVal(queryResult)) {

            for (QueryResult.Result result : queryResult.getResults()) {

                for (QueryResult.Series series : result.getSeries()) {
                    for (List<Object> value : series.getValues()) {
                        InfluxData influxData = InfluxData.parseLast(series, value);

                        influxDataList.add(influxData);
                    }

                }

            }

        }

        // Returning early avoids remove(size - 1) on an empty list below, which would throw
        // IndexOutOfBoundsException.
        if (influxDataList.isEmpty()) return influxDataList;

        // 点预处理
        for (int i = 0; i < influxDataList.size(); i++) {
            if (influxDataList.get(i).getVal() == null || "".equals(influxDataList.get(i).getVal())) {
                int fi = i - 1, li = i + 1;
                while (fi>=0 && (influxDataList.get(fi).getVal() == null || "".equals(influxDataList.get(fi).getVal()))) {
                    fi--;
                }
                while (li < influxDataList.size() && (influxDataList.get(li).getVal() == null || "".equals(influxDataList.get(li).getVal()))) {
                    li++;
                }
                // 缺点情况有三种，
                //1.如果是最后一个点为缺点，就用前一个点；
                //2.如果是中间点为缺点，用前后点的平均值；
                //3.如果是第一个点为缺点，用下一个点
                if (fi >= 0) {
                    if (li < influxDataList.size()) {
                        InfluxData influxData = influxDataList.get(i);
                        influxData.setVal((Double.parseDouble(influxDataList.get(fi).getVal()) + Double.parseDouble(influxDataList.get(li).getVal()))/2);
                        // Inserting the same object at i and removing its shifted copy at i+1
                        // leaves size and order unchanged. The new value comes from setVal on that
                        // object.
                        influxDataList.add(i, influxData);
                        influxDataList.remove(i+1);
                    } else {
                        InfluxData influxData = influxDataList.get(i);
                        influxData.setVal(influxDataList.get(fi).getVal());
                        influxDataList.add(i, influxData);
                        influxDataList.remove(i+1);
                    }
                } else {
                    if (li < influxDataList.size()) {
                        InfluxData influxData = influxDataList.get(i);
                        influxData.setVal(influxDataList.get(li).getVal());
                        influxDataList.add(i, influxData);
                        influxDataList.remove(i+1);
                    }
                }
            }
        }
        // 去除最后一个不完整小时数据，之后将时间调增1小时
        influxDataList.remove(influxDataList.size()-1);
        for (InfluxData point : influxDataList) {
            point.setTime(new Date(point.getTime().getTime() + (60 * 60 * 1000)));
        }
        return influxDataList;
    }

    @Override
    public List<HistoryCurveDataResultVo> getExtremumAnalyseInfo(HistoryCurveDataParamVo param) {
        // 通过区域id获取下面的所有回路
        List<DeviceLoop> deviceLoops = deviceLoopMapper.inAndOutListByArea(param.getAreaId());
        // 要查询的点位有：Ia、P、PF
        List<String> nodes = Arrays.asList("Ia", "P", "PF");

        // An area without loops has no result.
        if (CollectionUtils.isEmpty(deviceLoops)) {
            return null;
        }
        // 获取对应项目数据库名称
        Integer projectId = deviceLoops.get(0).getProjectId();
        // The database comes from the first loop's project and is used for every loop.
        String db = projectService.getProjectDb(projectId);
        // This must happen before the loop below, because getExtremumPoints reads the database
        // back from param.
        param.setDb(db);

        // 循环查询每个回路的数据，并组成结果集
        List<HistoryCurveDataResultVo> dataList = new ArrayList<>();
        for (DeviceLoop deviceLoop : deviceLoops) {
            HistoryCurveDataResultVo resultVo = new HistoryCurveDataResultVo();
            // 设置回路id、回路名称
            resultVo.setLoopId(deviceLoop.getLoopId());
            resultVo.setLoopName(deviceLoop.getLoopName());

            // 查询每个点位数据，并赋值给结果集
            for (String node : nodes) {
                getExtremumPoints(resultVo, deviceLoop, node, param);
            }

            dataList.add(resultVo);
        }

        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        // 根据条件进行排序
        orderList(param, dataList);
        return dataList;
    }

    @Override
    public List<HistoryCurveDataResultVo> getExtremumAnalyseInfoByArea(HistoryCurveDataParamVo param) {
        // 通过区域id获取下面的所有回路
        List<DeviceLoop> deviceLoops = deviceLoopMapper.inAndOutListByArea(param.getAreaId());
        // 要查询的点位有：Ia、P、PF
        List<String> nodes = Arrays.asList("Ia", "P", "PF");

        // An area without loops has no result.
        if (CollectionUtils.isEmpty(deviceLoops)) {
            return null;
        }
        // 获取对应项目数据库名称
        Integer projectId = deviceLoops.get(0).getProjectId();
        String db = projectService.getProjectDb(projectId);
        param.setDb(db);
        // 循环查询每个回路的数据，并组成结果集
        List<HistoryCurveDataResultVo> dataList = new ArrayList<>();
        for (DeviceLoop deviceLoop : deviceLoops) {
            HistoryCurveDataResultVo resultVo = new HistoryCurveDataResultVo();
            // 设置回路id、回路名称
            resultVo.setLoopId(deviceLoop.getLoopId());
            resultVo.setLoopName(deviceLoop.getLoopName());

            // 查询每个点位数据，并赋值给结果集
            for (String node : nodes) {
                getExtremumPoints(resultVo, deviceLoop, node, param);
            }

            dataList.add(resultVo);
        }

        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        // 根据条件进行排序
        orderList(param, dataList);
        return dataList;
    }


    @Override
    public PageResultInfo<HistoryCurveDataResultVo> getExtremumAnalyseInfoPage(HistoryCurveDataParamVo param) {
        // 通过区域id获取下面的所有回路
        List<DeviceLoop> deviceLoops = deviceLoopMapper.inAndOutListByArea(param.getAreaId());
        // 要查询的点位有：Ia、P、PF
        List<String> nodes = Arrays.asList("Ia", "P", "PF");

        // An area without loops has no result.
        if (CollectionUtils.isEmpty(deviceLoops)) {
            return null;
        }
        // 获取对应项目数据库名称
        Integer projectId = deviceLoops.get(0).getProjectId();
        String db = projectService.getProjectDb(projectId);
        param.setDb(db);
        // 循环查询每个回路的数据，并组成结果集
        List<HistoryCurveDataResultVo> dataList = new ArrayList<>();
        for (DeviceLoop deviceLoop : deviceLoops) {
            HistoryCurveDataResultVo resultVo = new HistoryCurveDataResultVo();
            // 设置回路id、回路名称
            resultVo.setLoopId(deviceLoop.getLoopId());
            resultVo.setLoopName(deviceLoop.getLoopName());

            // 查询每个点位数据，并赋值给结果集
            for (String node : nodes) {
                getExtremumPoints(resultVo, deviceLoop, node, param);
            }

            dataList.add(resultVo);
        }

        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        // 根据条件进行排序
        orderList(param, dataList);
        // 分页
        Integer size = param.getSize();
        Integer page = param.getPage();
        // Example: 23 rows, size 10 gives pages = 3, and page 3 gives offset 20 and endIdx 23.
        // Page 4 gives offset 30 > 23, so the page is empty.
        int offset = (page - 1) * size;
        int total = dataList.size();
        int endIdx = Math.min(offset + size, total);
        // Math.min(offset, endIdx) keeps fromIndex no larger than toIndex for pages past the end.
        // subList returns a view backed by dataList.
        List<HistoryCurveDataResultVo> resultList = dataList.subList(Math.min(offset, endIdx), endIdx);
        int pages = (total + size - 1) / size;
        //返回结果
        PageResultInfo<HistoryCurveDataResultVo> pageResultInfo = new PageResultInfo<>();
        pageResultInfo.setPageNum(page).setPageSize(size).setTotal(total).setPages(pages).setList(resultList);
        return pageResultInfo;

    }


    /**
     * orderField and reverse must be non-null, because the switch and the ternary unbox them.
     */
    private void orderList(HistoryCurveDataParamVo param, List<HistoryCurveDataResultVo> dataList) {
        String orderField = param.getOrderField();
        Boolean reverse = param.getReverse();

        switch (orderField) {
            case "Ia":
                dataList.sort(reverse ? Comparator.comparing(HistoryCurveDataResultVo::getIaVal, Comparator.reverseOrder()) : Comparator.comparing(HistoryCurveDataResultVo::getIaVal));
                break;
            case "P":
                dataList.sort(reverse ? Comparator.comparing(HistoryCurveDataResultVo::getPVal, Comparator.reverseOrder()) : Comparator.comparing(HistoryCurveDataResultVo::getPVal));
                break;
            case "PF":
                dataList.sort(reverse ? Comparator.comparing(HistoryCurveDataResultVo::getPfVal, Comparator.reverseOrder()) : Comparator.comparing(HistoryCurveDataResultVo::getPfVal));
                break;
            default:
                // 按回路id排序
                dataList.sort(reverse ? Comparator.comparing(HistoryCurveDataResultVo::getLoopId) : Comparator.comparing(HistoryCurveDataResultVo::getLoopId, Comparator.reverseOrder()));
                break;
        }
    }

    /**
     * Copies the value and time of the first returned point into the fields that match node. With
     * no data, or a node other than Ia, P or PF, resultVo is left untouched.
     */
    private void getExtremumPoints(HistoryCurveDataResultVo resultVo, DeviceLoop deviceLoop, String node, HistoryCurveDataParamVo param) {
        // Start and end are parsed from param's strings again for each node, so every loop and
        // node uses the same range.
        Date start = InfluxUtil.strToDate(param.getStart());
        Date end = InfluxUtil.strToDate(param.getEnd());
        String db = param.getDb();
        // 时序数据库查询
        List<InfluxData> influxDataList = getInfluxData(node, start, end, deviceLoop, db);
        if (CollectionUtils.isEmpty(influxDataList)) {
            return;
        }
        InfluxData influxData = influxDataList.get(0);

        switch (node) {
            case "Ia":
                resultVo.setIaVal(Double.parseDouble(influxData.getVal()));
                resultVo.setIaTime(influxData.getTime());
                break;
            case "P":
                resultVo.setPVal(Double.parseDouble(influxData.getVal()));
                resultVo.setPTime(influxData.getTime());
                break;
            case "PF":
                resultVo.setPfVal(Double.parseDouble(influxData.getVal()));
                resultVo.setPfTime(influxData.getTime());
                break;
            default:
                break;
        }
    }

    /**
     * last(val) without group by returns at most one point: the latest reading of the node in
     * (start minus one hour, end], with end capped at now.
     */
    private List<InfluxData> getInfluxData(String node, Date start, Date end, DeviceLoop deviceLoop, String db) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        start = calendar.getTime();
        Date now = new Date();
        if (end.after(now)) {
            end = now;
        }
        InfluxQuery query = new InfluxQuery(deviceLoop.getSubLoopUrl().replace("/", "\\/"), node, db);

        // Here the measurement is the database name again. The node is escaped because it sits
        // inside single quotes.
        String sql = String.format("select last(val) from %s where node='%s' and  code =~/%s/  and time > '%s' and time <= '%s' tz('Asia/Shanghai') ", query.getDb(), escapeInflux(query.getNode()), query.getCode(), InfluxUtil.getTimeStr(start),
                InfluxUtil.getTimeStr(end));
        System.out.println(sql);
        QueryResult queryResult = InfluxUtil.exeSql(query.getDb(),sql);
        // 点的集合
        List<InfluxData> influxDataList = new ArrayList<>();

        // 当没数据的时候，queryResult返回不是null，而是里面contactResults为空
        if (InfluxUtil.hasVal(queryResult)) {

            for (QueryResult.Result result : queryResult.getResults()) {

                for (QueryResult.Series series : result.getSeries()) {
                    for (List<Object> value : series.getValues()) {
                        InfluxData influxData = InfluxData.parseLast(series, value);

                        influxDataList.add(influxData);
                    }

                }

            }

        }

        if (influxDataList.isEmpty()) return influxDataList;

        return influxDataList;
    }

}
