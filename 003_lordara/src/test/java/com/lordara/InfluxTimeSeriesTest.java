/*
 * Seeds MariaDB with areas 401 and 402 and five loops of project 400, rebuilds the lordara_ts
 * InfluxDB database from line-protocol points, then calls the time-series HTTP routes and checks
 * their answers against numbers worked out from those points. point() only buffers a line in the
 * shared list, and write() sends and clears it, so a point is visible only after write(). data()
 * runs once for the class instance, and one test writes more points later. Some points sit on
 * fixed days and others on dates built from today's date D, so the today and yesterday routes find
 * data on any run.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.influxdb.InfluxDB;
import org.influxdb.dto.Query;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Time-series routes on points written into lordara_ts (project 400). Time strings sent to the program
 * are Asia/Shanghai wall times with a "Z", as InfluxUtil.strToDate reads them.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class InfluxTimeSeriesTest extends IntegrationTest {

    /**
     * Zone in which point() reads wall-time strings and in which the routes bucket hours; 09:10
     * here is stored as 01:10 UTC.
     */
    static final ZoneId SH = ZoneId.of("Asia/Shanghai");
    /** today in the JVM zone, as CalendarUtils.currentDay() takes it */
    static final LocalDate D = LocalDate.now();

    @Autowired
    ApplicationContext context;

    /**
     * Line-protocol strings waiting for write(); with one instance per class, data() and later
     * tests share this list.
     */
    final List<String> lines = new ArrayList<>();

    /** A point of loop code ts<loop> at Shanghai wall time t (ISO local), or at an instant. */
    void point(String m, int loop, String node, double val, Object t) {
        // An Instant is used as it is; any other value is read through toString() as a local
        // date-time placed in Shanghai.
        Instant at = t instanceof Instant ? (Instant) t : LocalDateTime.parse(t.toString()).atZone(SH).toInstant();
        // Builds measurement,code=ts/<loop>,node=<node> val=<val> <epoch seconds>; the seconds
        // match the precision that write() passes.
        lines.add(m + ",code=ts/" + loop + ",node=" + node + " val=" + val + " " + at.getEpochSecond());
    }

    /**
     * The per-class lifecycle runs this once before all tests and lets it be non-static, filling
     * the instance list.
     */
    @BeforeAll
    void data() {
        // REPLACE lets repeated runs insert the same ids without duplicate-key errors.
        jdbc.update("REPLACE INTO area (area_id, area_name, project_id, pid) VALUES (401, 'ts', 400, 0), (402, 'ts2', 400, 0)");
        // Loops 401 and 402 are IN and 403 is OUT in area 401; 404 and 405 are OUT in area 402,
        // which so holds no IN loop.
        jdbc.update("REPLACE INTO device_loop (loop_id, loop_name, loop_url, loop_type, aid, pid, project_id) VALUES "
                + "(401, 'a', 'gw/ts/401', 'IN', 401, 0, 400), (402, 'b', 'gw/ts/402', 'IN', 401, 0, 400), "
                + "(403, 'c', 'gw/ts/403', 'OUT', 401, 401, 400), (404, 'd', 'gw/ts/404', 'OUT', 402, 0, 400), (405, 'e', 'gw/ts/405', 'OUT', 402, 0, 400)");
        InfluxDB influx = context.getBean("lordara_ts", InfluxDB.class);
        // Dropping and recreating the database leaves only the points below, so series counts do
        // not include earlier runs.
        influx.query(new Query("DROP DATABASE lordara_ts"));
        influx.query(new Query("CREATE DATABASE lordara_ts"));
        String m = "lordara_ts";
        // The fixed day's 09:00 hour of loop 401 holds P 10 and 14: mean 12, max 14, min 10,
        // spread 4.
        point(m, 401, "P", 10, "2026-03-01T09:10");
        point(m, 401, "P", 14, "2026-03-01T09:40");
        point(m, 401, "Ia", 3, "2026-03-01T09:20");
        point(m, 402, "P", 7, "2026-03-01T10:10");
        // Today at hour 9 the spreads are 103.5 - 100 = 3.5 for loop 401 and 51.5 - 50 = 1.5 for
        // loop 402, 5 together.
        point(m, 401, "P", 100, D + "T09:10");
        point(m, 401, "P", 103.5, D + "T09:40");
        point(m, 402, "P", 50, D + "T09:05");
        point(m, 402, "P", 51.5, D + "T09:55");
        // OUT loop 403 spans 0 to 100 in the same hour, yet the area route still answers 5, so
        // this spread is not counted.
        point(m, 403, "P", 0, D + "T09:10");
        point(m, 403, "P", 100, D + "T09:20");
        // P_1h holds one value per loop and hour: today 10 + 5 = 15 at 01:30 and 20 + 7 = 27 at
        // 03:30.
        point("P_1h", 401, "P", 10, D + "T01:30");
        point("P_1h", 402, "P", 5, D + "T01:30");
        point("P_1h", 401, "P", 20, D + "T03:30");
        point("P_1h", 402, "P", 7, D + "T03:30");
        // Yesterday's only pair sums to 4 + 1 = 5.
        point("P_1h", 401, "P", 4, D.minusDays(1) + "T02:30");
        point("P_1h", 402, "P", 1, D.minusDays(1) + "T02:30");
        point(m, 404, "P", 100, Instant.parse("2000-06-01T00:00:00Z"));
        point(m, 404, "P", 1, Instant.parse("2000-06-02T00:00:00Z"));
        // These two are loop 404's only P points on today's date, at 00:10 and 00:20 UTC.
        point(m, 404, "P", 10, D.atTime(0, 10).toInstant(ZoneOffset.UTC));
        point(m, 404, "P", 20, D.atTime(0, 20).toInstant(ZoneOffset.UTC));
        String[] nodes = {"Ia", "P", "PF"};
        double[][] latest = {{6, 30, 0.9}, {8, 10, 0.8}, {2, 20, 0.95}};
        // Each of Ia, P and PF of loops 401 to 403 gets 99 at 10:00 and then its value from latest
        // at 11:00, so the latest-value routes must pass over the 99s.
        for (int l = 0; l < 3; l++) {
            for (int n = 0; n < 3; n++) {
                point(m, 401 + l, nodes[n], 99, "2026-03-02T10:00");
                point(m, 401 + l, nodes[n], latest[l][n], "2026-03-02T11:00");
            }
        }
        // PA_total meter readings at the ends of April, May and June (Shanghai)
        double[][] meter = {{401, 1000, 1100, 1130.5}, {402, 500, 550, 620}, {403, 0, 10, 40}, {404, 0, 20, 30}};
        // Each row is a loop id and three month-end readings; June use is June end minus May end,
        // e.g. 1130.5 - 1100 = 30.5 for loop 401, while loop 405 has no readings.
        for (double[] r : meter) {
            point(m, (int) r[0], "PA_total", r[1], "2026-04-30T23:00");
            point(m, (int) r[0], "PA_total", r[2], "2026-05-31T23:00");
            point(m, (int) r[0], "PA_total", r[3], "2026-06-30T23:00");
        }
        write();
    }

    void write() {
        // Retention policy autogen, consistency ONE and second precision, matching the epoch
        // seconds from point().
        context.getBean("lordara_ts", InfluxDB.class).write("lordara_ts", "autogen", InfluxDB.ConsistencyLevel.ONE, TimeUnit.SECONDS, lines);
        // Emptied so a later write() from a test sends only its own new points.
        lines.clear();
    }

    JsonNode get(String url) {
        return rest.getForObject(url, JsonNode.class);
    }

    int status(String url) {
        return rest.getForEntity(url, String.class).getStatusCodeValue();
    }

    int post(String url, Object body) {
        return rest.postForEntity(url, body, String.class).getStatusCodeValue();
    }

    /**
     * Finds the series tagged with code and node, then returns its first row whose time text
     * starts with the prefix, so "…T09:00" matches whatever seconds and offset follow.
     */
    static JsonNode row(JsonNode series, String code, String node, String time) {
        for (JsonNode s : series) {
            if (s.at("/tags/code").asText().equals(code) && s.at("/tags/node").asText().equals(node)) {
                for (JsonNode r : s.get("values")) {
                    if (r.get(0).asText().startsWith(time)) return r;
                }
            }
        }
        // Names the missing row instead of failing later on a null.
        throw new AssertionError(code + " " + node + " " + time);
    }

    /**
     * Body of /diagram/influxdb/data over one fixed day; start and end are Shanghai wall times, so
     * the next day's points fall outside.
     */
    static Map<String, Object> query(String group, List<Integer> loops, List<String> nodes) {
        return Map.of("projectId", 400, "start", "2026-03-01T00:00:00Z", "end", "2026-03-02T00:00:00Z",
                "deviceLoopIdList", loops, "nodes", nodes, "group", group);
    }

    @Test
    void meanMaxMinSpreadPerLoopNodeAndHour() {
        JsonNode series = rest.postForObject("/diagram/influxdb/data", query("1h", List.of(401, 402), List.of("P", "Ia")),
                JsonNode.class).at("/data/influxData/results/0/series");
        JsonNode r = row(series, "ts/401", "P", "2026-03-01T09:00:00+08:00");
        // Columns 1 to 4 of the 09:00 row are mean, max, min and spread; the row time is the
        // bucket start with +08:00.
        assertEquals(List.of(12.0, 14.0, 10.0, 4.0), List.of(r.get(1).asDouble(), r.get(2).asDouble(), r.get(3).asDouble(), r.get(4).asDouble()));
        assertEquals(3.0, row(series, "ts/401", "Ia", "2026-03-01T09:00").get(2).asDouble());
        assertEquals(7.0, row(series, "ts/402", "P", "2026-03-01T10:00").get(1).asDouble());
        // Three series, because loop 402 has no Ia points.
        assertEquals(3, series.size());
    }

    @Test
    void sameQueryAskedAgainSeesAPointWrittenBetween() {
        // The body is built once and posted twice, so the answers differ only by the point written
        // in between.
        Map<String, Object> q = query("1h", List.of(401), List.of("Q"));
        point("lordara_ts", 401, "Q", 4, "2026-03-01T09:10");
        write();
        JsonNode series = rest.postForObject("/diagram/influxdb/data", q, JsonNode.class).at("/data/influxData/results/0/series");
        assertEquals(4.0, row(series, "ts/401", "Q", "2026-03-01T09:00").get(1).asDouble());
        point("lordara_ts", 401, "Q", 6, "2026-03-01T09:20");
        write();
        series = rest.postForObject("/diagram/influxdb/data", q, JsonNode.class).at("/data/influxData/results/0/series");
        // With 4 and 6 in the hour the mean becomes 5, so the second request reads the new point.
        assertEquals(5.0, row(series, "ts/401", "Q", "2026-03-01T09:00").get(1).asDouble());
    }

    @Test
    void dataQueryErrors() {
        // An unknown group unit and an empty node list each give 500.
        assertEquals(500, post("/diagram/influxdb/data", query("1x", List.of(401), List.of("P"))));
        assertEquals(500, post("/diagram/influxdb/data", query("1h", List.of(401), List.of())));
    }

    static final String RANGE = "&start=2026-03-01T09:00:00Z&end=2026-03-01T11:00:00Z&group=1h";

    @Test
    void pointsOfOneAndSeveralNodes() {
        // buckets 08-09, 09-10, 10-11 (Shanghai), each labelled with its end
        JsonNode points = get("/diagram/loop?deviceLoopId=401&node=P" + RANGE).at("/data/points");
        // Empty buckets come back as "" and the filled one as the two-decimal string 14.00.
        assertEquals("[\"\",\"14.00\",\"\"]", vals(points));
        // The 09:00–10:00 Shanghai bucket carries its end, 10:00, which is 02:00 UTC.
        assertEquals(Instant.parse("2026-03-01T02:00:00Z"), time(points.get(1)));
        JsonNode map = get("/diagram/loop/nodes?deviceLoopId=401&node=P,Ia,Ua" + RANGE).at("/data/points");
        assertEquals("[\"\",\"3.00\",\"\"]", vals(map.get("Ia")));
        assertEquals("[\"\",\"14.00\",\"\"]", vals(map.get("P")));
        // Ua has no points, so its entry is null while P and Ia still come back.
        assertTrue(map.get("Ua").isNull());
    }

    @Test
    void loopPointErrors() {
        // One node without points gives status false and the no-data message.
        JsonNode none = get("/diagram/loop?deviceLoopId=401&node=Ua" + RANGE);
        assertFalse(none.get("status").asBoolean());
        assertEquals("暂无数据", none.get("msg").asText());
        assertEquals(500, status("/diagram/loop?deviceLoopId=401&node=P" + RANGE.replace("1h", "1x")));
        // Unparsable start and end give 500, like the 1x group before it.
        assertEquals(500, status("/diagram/loop/nodes?deviceLoopId=401&node=P&start=bad&end=bad&group=1h"));
    }

    static String vals(JsonNode points) {
        List<String> v = new ArrayList<>();
        // toString keeps the JSON quoting, so the string "14.00" is told apart from a number.
        points.forEach(p -> v.add(p.get("val").toString()));
        return v.toString().replace(" ", "");
    }

    static Instant time(JsonNode point) {
        // Parsing with the offset makes times from any zone comparable as instants.
        return OffsetDateTime.parse(point.get("time").asText()).toInstant();
    }

    @Test
    void hourlySpreadOfAreaInLoopsToday() {
        JsonNode data = get("/diagram/activePower/area?areaId=401").at("/data/data");
        assertEquals(24, data.size());
        // Hour 9 sums the spreads 3.5 and 1.5; hour 8 has no points and is null.
        assertEquals(5.0, data.get(9).asDouble());
        assertTrue(data.get(8).isNull());
        // Area 402 holds only the OUT loops 404 and 405, and the route answers 500.
        assertEquals(500, status("/diagram/activePower/area?areaId=402"));
    }

    @Test
    void todayAndYesterdaySummedCurves() {
        JsonNode p = get("/diagram/loops/power/historycurve?deviceLoopIds=401,402").at("/data/points");
        JsonNode today = p.get("today");
        // hour buckets filled from their neighbours, labelled with their end
        assertEquals(LocalDateTime.parse(D + "T00:00").atZone(SH).toInstant(), time(today.get(0)));
        // Bucket 2 (01:00–02:00) sums to 15 and bucket 4 to 27; bucket 3 has no point and gets the
        // midpoint 21.
        assertEquals(List.of(15.0, 21.0, 27.0), List.of(today.at("/2/val").asDouble(), today.at("/3/val").asDouble(), today.at("/4/val").asDouble()));
        // Yesterday's single sum 5 fills all 25 of its points.
        assertEquals(25, p.get("yesterday").size());
        p.get("yesterday").forEach(y -> assertEquals(5.0, y.get("val").asDouble()));
        p = get("/diagram/loops/power/historycurve?deviceLoopIds=401").at("/data/points");
        assertEquals(LocalDateTime.parse(D + "T03:00").atZone(SH).toInstant(), time(p.at("/today/3")));
        assertEquals(15.0, p.at("/today/3/val").asDouble());
        // Loop 401 alone has 10 and 20 around bucket 3, giving 15; its yesterday value is 4.
        assertEquals(4.0, p.at("/yesterday/24/val").asDouble());
    }

    @Test
    void workloadOverallYearMonthDay() {
        JsonNode res = get("/diagram/influxdb/data/workload?deviceLoop=404").at("/data/influxData/data/res");
        assertEquals(100.0, res.get("allmax").asDouble());
        assertEquals(1.0, res.get("allmin").asDouble());
        // The overall mean averages all four P points: (100 + 1 + 10 + 20) / 4 = 32.75; the day
        // mean is (10 + 20) / 2 = 15.
        assertEquals(32.75, res.get("allmean").asDouble());
        assertEquals(20.0, res.get("yearmax").asDouble());
        assertEquals(10.0, res.get("monthmin").asDouble());
        assertEquals(15.0, res.get("mean").asDouble());
        // Loop 405 has no points, so the result object is empty.
        assertEquals(0, get("/diagram/influxdb/data/workload?deviceLoop=405").at("/data/influxData/data/res").size());
    }

    static final String EX = "/extremum/values?ids=401,402&nodes=P,Ia&start=2026-03-01T00:00:00Z&end=2026-03-02T00:00:00Z&type=";

    @Test
    void extremumOfLoopsAndNodes() {
        JsonNode max = get(EX + "MAX").at("/data/extremum");
        // Keys join loop code and node with an underscore, and each entry names its field after
        // the type.
        assertEquals(14.0, max.get("ts/401_P").get("max").asDouble());
        assertEquals(3.0, max.get("ts/401_Ia").get("max").asDouble());
        assertEquals(7.0, max.get("ts/402_P").get("max").asDouble());
        // Three keys, since loop 402 has no Ia value.
        assertEquals(3, max.size());
        assertEquals(10.0, get(EX + "MIN").at("/data/extremum").get("ts/401_P").get("min").asDouble());
        assertEquals(12.0, get(EX + "MEAN").at("/data/extremum").get("ts/401_P").get("mean").asDouble());
        // End equal to start leaves an empty range and gives 500.
        assertEquals(500, status(EX.replace("2026-03-02", "2026-03-01") + "MAX"));
    }

    /**
     * Body for the latest-value routes in area 401, two per page; Map.of makes it immutable.
     */
    static Map<String, Object> analyse(String orderField, boolean reverse, int page) {
        return Map.of("areaId", 401, "start", "2026-03-02T00:00:00Z", "end", "2026-03-03T00:00:00Z",
                "orderField", orderField, "reverse", reverse, "page", page, "size", 2);
    }

    static String ids(JsonNode list, String field) {
        List<String> v = new ArrayList<>();
        // The field is written as JSON text, so numbers show as 30.0 and strings keep quotes, as
        // in "up".
        list.forEach(p -> v.add(p.get("loopId") + ":" + p.get(field)));
        return String.join(" ", v);
    }

    @Test
    void latestIaPPfPerLoopSortedAndPaged() {
        JsonNode list = rest.postForObject("/diagram/loops/extremumAnalyse", analyse("P", true, 1), JsonNode.class).at("/data/points");
        // The 11:00 values 30, 20 and 10 win over the 99s; this route returns all three loops
        // though size is 2.
        assertEquals("401:30.0 403:20.0 402:10.0", ids(list, "pval"));
        assertEquals(6.0, list.get(0).get("iaVal").asDouble());
        assertEquals(0.9, list.get(0).get("pfVal").asDouble());
        // ptime is the chosen P point's 11:00 Shanghai time, 03:00 UTC.
        assertEquals(Instant.parse("2026-03-02T03:00:00Z"), OffsetDateTime.parse(list.get(0).get("ptime").asText()).toInstant());
        list = rest.postForObject("/diagram/loops/extremumAnalyse/area", analyse("PF", false, 1), JsonNode.class).at("/data/points");
        // reverse false sorts upwards: 0.8, 0.9, 0.95.
        assertEquals("402:0.8 401:0.9 403:0.95", ids(list, "pfVal"));
        JsonNode page = rest.postForObject("/diagram/loops/extremumAnalyse/page", analyse("Ia", false, 2), JsonNode.class).at("/data/points");
        // Ia upwards is 403:2, 401:6, 402:8; page 2 of size 2 holds only 402.
        assertEquals("402:8.0", ids(page.get("list"), "iaVal"));
        // Three rows make two pages, and pageNum echoes the page asked for.
        assertEquals(List.of(3, 2, 2), List.of(page.get("total").asInt(), page.get("pages").asInt(), page.get("pageNum").asInt()));
    }

    @Test
    void orderByLoopIdAndErrors() {
        // any other field sorts by loop id, descending unless reverse
        JsonNode list = rest.postForObject("/diagram/loops/extremumAnalyse", analyse("x", false, 1), JsonNode.class).at("/data/points");
        // Values are masked to 0.0 so that only loop order is compared.
        assertEquals("403:0.0 402:0.0 401:0.0", ids(list, "iaVal").replaceAll(":[0-9.]+", ":0.0"));
        // Page 3 lies past the two pages and comes back empty.
        assertEquals("[]", rest.postForObject("/diagram/loops/extremumAnalyse/page", analyse("Ia", false, 3), JsonNode.class)
                .at("/data/points/list").toString());
        // A mutable copy, because the map from analyse() cannot be changed.
        Map<String, Object> noOrder = new java.util.HashMap<>(analyse("P", true, 1));
        noOrder.remove("orderField");
        assertEquals(500, post("/diagram/loops/extremumAnalyse/area", noOrder));
    }

    static final String DATE = "date=2026-06-15T12:00:00Z";

    @Test
    void energyRankingsOfProjectAreaAndType() {
        // June against May: in 401 30.5 (May 100), 402 70 (May 50); out 403 30, 404 10, 405 0
        JsonNode p = get("/power/loops/power/rankings?projectId=400&" + DATE).at("/data/list");
        // The in list runs from the lower June sum to the higher.
        assertEquals("401:30.5 402:70.0", ids(p.get("in"), "sum"));
        assertEquals("401:100.0 402:50.0", ids(p.get("in"), "lastMonthSum"));
        assertEquals("401:\"up\" 402:\"down\"", ids(p.get("in"), "order"));
        // Proportion divides a loop's June sum by the IN total, 30.5 / (30.5 + 70); the May share
        // is 100 / (100 + 50).
        assertEquals(30.5 / 100.5, p.at("/in/0/proportion").asDouble());
        assertEquals(100 / 150.0, p.at("/in/0/lastMonthProportion").asDouble());
        assertEquals("405:0.0 404:10.0 403:30.0", ids(p.get("out"), "sum"));
        JsonNode a = get("/power/loops/power/rankings/area?areaId=401&" + DATE).at("/data/list");
        // In area 401, loop 402's 70 ranks first and loop 401's 30.5 second.
        assertEquals("402:1 401:2", ids(a.get("in"), "todayIndex"));
        assertEquals(70 / 100.5, a.at("/in/0/proportion").asDouble());
        assertEquals("403:30.0", ids(a.get("out"), "sum"));
        JsonNode t = get("/power/loops/rankings/type?areaId=402&type=out&" + DATE).at("/data/list");
        assertEquals("404:10.0 405:0.0", ids(t.get("out"), "sum"));
        // Area 402 has no IN loops, so the in list is empty.
        assertEquals(0, get("/power/loops/rankings/type?areaId=402&type=in&" + DATE).at("/data/list/in").size());
        assertTrue(get("/power/loops/rankings/type?areaId=402&type=x&" + DATE).at("/data/list").isNull());
        // Without type the route answers 500, while an unknown type gave a null list.
        assertEquals(500, status("/power/loops/rankings/type?areaId=402&" + DATE));
    }
}
