/*
 * Integration tests that seed alarm, area, device and loop rows through jdbc, call the /alarm
 * routes with rest, and compare counts, ids and pages with what the seed implies. data() runs
 * before each test, so every test sees the same five alarms whatever an earlier test changed. The
 * paged routes list the newest start time first, which sets the expected id orders. The counts
 * below follow from the seed times relative to today.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Alarm routes on projects 100 (areas 100 > 101 > 102, device 100 with loops L1, L2) and 101.
 */
class AlarmJobsTest extends IntegrationTest {

    /**
     * Alarm codes equal loop_url, which ties alarms to loops m1 and m2 and to device 100 in the
     * detail and device routes.
     */
    static final String L1 = "AL100/ebox/ebox/m1", L2 = "AL100/ebox/ebox/m2";
    /** Today, a little before now: the week route ends at the current whole second. */
    static final String JUST_NOW = "GREATEST(CURDATE(), NOW() - INTERVAL 2 SECOND)";

    @BeforeEach
    void data() {
        // Clears both the set ids and anything added under these projects, such as the row from
        // addRecordsAnEvent if that test stopped before its own cleanup.
        jdbc.update("DELETE FROM alarm WHERE id BETWEEN 100 AND 199 OR project_id IN (100, 101, 102)");
        // REPLACE keeps the ids stable across runs. By time: 100 and 101 are today, 104 is
        // yesterday noon in project 101 with no area, and 102 and 103 are on old days. 103's code
        // matches no loop, and only 102 starts read.
        jdbc.batchUpdate("REPLACE INTO project (project_id, project_name) VALUES (100, 'p100'), (101, 'p101'), (102, 'p102')",
                "REPLACE INTO area (area_id, area_name, project_id, pid) VALUES (100, 'ALA100', 100, 0), (101, 'ALA101', 100, 100), (102, 'ALA102', 100, 101)",
                "REPLACE INTO device (device_id, device_name, project_id, area_id) VALUES (100, 'D100', 100, 101)",
                "REPLACE INTO device_loop (loop_id, loop_name, loop_url, device_id) VALUES (100, 'm1', '" + L1 + "', 100), (101, 'm2', '" + L2 + "', 100)",
                "INSERT INTO alarm (id, project_id, aid, code, start_time, alarm_event_type, read_check) VALUES"
                        + " (100, 100, 100, '" + L1 + "', " + JUST_NOW + ", 'TELEMETRY_OVERRUN', 0),"
                        + " (101, 100, 101, '" + L2 + "', " + JUST_NOW + ", 'DEVICE_FAILURE', 0),"
                        + " (102, 100, 102, '" + L1 + "', '2020-01-15 10:00', 'OPENING_AND_CLOSING', 1),"
                        + " (103, 100, 100, 'AL100/none', '2020-01-20 10:00', 'TELEMETRY_OVERRUN', 0),"
                        + " (104, 101, NULL, '" + L2 + "', CURDATE() - INTERVAL 12 HOUR, 'DEVICE_LOOP_DISCONNECT', 0)");
    }

    /**
     * Reads one key from the data map of the envelope; the caller's target type decides the cast,
     * so a wrong type fails only where the value is used.
     */
    @SuppressWarnings("unchecked")
    <T> T get(String url, String key) {
        return (T) ((Map<String, Object>) rest.getForObject("/alarm" + url, Map.class).get("data")).get(key);
    }

    static List<Object> ids(Object rows) {
        return ((List<Map<String, Object>>) rows).stream().map(m -> m.get("id")).collect(Collectors.toList());
    }

    /**
     * Returns the HTTP status only, so routes that answer 500 can be checked without reading a
     * body.
     */
    int status(HttpMethod method, String url, Object body) {
        return rest.exchange("/alarm" + url, method, new HttpEntity<>(body), String.class).getStatusCodeValue();
    }

    @Test
    void addRecordsAnEvent() {
        // startTime goes in as epoch milliseconds and comes back unchanged through UNIX_TIMESTAMP;
        // read_check 0 is the UNREAD default being stored.
        Map<?, ?> r = rest.getForObject("/alarm/add?projectId=102&aid=100&code=AL100/add&node=ia&startTime=1600000000000"
                + "&alarmEventType=SENSOR_ALARM&alarmTypeStatus=1&status=AUTO_RECOVERY", Map.class);
        assertEquals("添加成功", r.get("msg"));
        assertEquals(Map.of("aid", 100, "code", "AL100/add", "node", "ia", "alarm_event_type", "SENSOR_ALARM",
                        "alarm_type_status", 1, "status", "AUTO_RECOVERY", "read_check", 0, "ms", 1600000000000L),
                jdbc.queryForMap("SELECT aid, code, node, alarm_event_type, alarm_type_status, status, read_check,"
                        + " CAST(UNIX_TIMESTAMP(start_time) * 1000 AS SIGNED) ms FROM alarm WHERE project_id = 102"));
        jdbc.update("DELETE FROM alarm WHERE project_id = 102");
    }

    @Test
    void countsDaysWeeksMonthsBack() {
        LocalDate today = LocalDate.now();
        // d reaches back to the day of 102 only. w reaches the Monday of that week, which still
        // excludes 103 because 103 falls on the following Monday. m reaches that month and takes
        // both 102 and 103.
        long d = ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 15), today);
        long w = ChronoUnit.WEEKS.between(LocalDate.of(2020, 1, 13), today.with(DayOfWeek.MONDAY));
        long m = ChronoUnit.MONTHS.between(LocalDate.of(2020, 1, 1), today.withDayOfMonth(1));
        // Offset 0 gives 2 each (100 and 101 today); 104 is in project 101 and never counts here.
        assertEquals(List.of(2, 2, 2, 1, 1, 2), List.of(get("/num/day?d=0&projectId=100", "num"),
                get("/num/week?w=0&projectId=100", "num"), get("/num/month?m=0&projectId=100", "num"),
                get("/num/day?projectId=100&d=" + d, "num"), get("/num/week?projectId=100&w=" + w, "num"),
                get("/num/month?projectId=100&m=" + m, "num")));
    }

    @Test
    void pagedDetails() {
        // The code search, across projects, matches 100, 101, 104 and 102, newest first, and skips
        // 103; page 2 of size 2 is the last two.
        assertEquals(List.of(104, 102), ids(get("/infos?column=code&val=AL100/ebox&page=2&size=2", "alarms")));
        // Only area ALA100 contains that text; its alarms are 100 and 103, and 100 is newer.
        assertEquals(List.of(100), ids(get("/infos?column=area_name&val=ALA100&page=1&size=1", "alarms")));
        // without a page, the first page
        assertEquals(List.of(100), ids(get("/infos?column=area_name&val=ALA100&size=1", "alarms")));
        // Project 100, newest first, is 100, 101, 103, 102, so page 2 of size 3 holds only 102.
        Map<?, ?> r = rest.postForObject("/alarm/details/infos", Map.of("page", 2, "size", 3, "projectId", 100), Map.class);
        assertEquals(List.of(102), ids(((Map<?, ?>) r.get("data")).get("alarms")));
        // This route takes only alarms whose own area is 100, not those of its child areas: 100
        // and 103, so size 1 gives 2 pages.
        r = (Map<?, ?>) ((Map<?, ?>) rest.postForObject("/alarm/details/area",
                Map.of("page", 2, "size", 1, "areaId", 100), Map.class).get("data")).get("alarms");
        assertEquals(List.of(2, 2, 2, List.of(103)), List.of(r.get("pageNum"), r.get("total"), r.get("pages"), ids(r.get("list"))));
        // a page past the end is empty, also when everything fits on one page
        r = (Map<?, ?>) ((Map<?, ?>) rest.postForObject("/alarm/details/area",
                Map.of("page", 2, "size", 5, "areaId", 100), Map.class).get("data")).get("alarms");
        assertEquals(List.of(2, List.of()), List.of(r.get("total"), r.get("list")));
    }

    @Test
    void marksRead() {
        // Marking 100 and 104 read, plus 102 already read from the seed, gives three rows.
        assertEquals(200, status(HttpMethod.PUT, "/check", List.of(100, 104)));
        assertEquals(List.of(100, 102, 104), jdbc.queryForList("SELECT id FROM alarm WHERE read_check = 1 AND id BETWEEN 100 AND 199 ORDER BY id", Integer.class));
        assertEquals("全部已读成功", rest.getForObject("/alarm/all/read?projectId=100", Map.class).get("msg"));
        // All four alarms of project 100 are now read.
        assertEquals(4, jdbc.queryForObject("SELECT COUNT(*) FROM alarm WHERE read_check = 1 AND project_id = 100", Integer.class));
    }

    @Test
    void countsByDegreeAndDevice() {
        // The counts place the two overruns under 隐患, the device failure under 紧急, and opening and
        // closing under 告知.
        assertEquals(Map.of("隐患", 2, "紧急", 1, "告知", 1), get("/class/number?projectId=100", "numbers"));
        LocalDate yesterday = LocalDate.now().minusDays(1);
        boolean sameMonth = yesterday.getMonth() == LocalDate.now().getMonth();
        // Device 100 covers alarms on L1 and L2 in any project. 100 and 101 are today. 104, from
        // yesterday, counts in the month and year only when yesterday shares them. 102 falls
        // outside all three.
        assertEquals(Map.of("d", 2, "m", sameMonth ? 3 : 2, "y", yesterday.getYear() == LocalDate.now().getYear() ? 3 : 2),
                get("/device/num?deviceId=100", "result"));
        // The device's alarms, newest first, are 100, 101, 104, 102, so page 2 of size 3 is 102.
        assertEquals(List.of(102), ids(get("/details/device?deviceId=100&page=2&size=3", "alarms")));
    }

    @Test
    void countsByEventAndArea() {
        // A single-day range covers the whole day, catching 102 in the morning.
        assertEquals(List.of(Map.of("name", "分合闸", "num", 1)), get("/event/num/project?projectId=100&start=2020/01/15&end=2020/01/15", "eventNum"));
        // With no range, the three event types of 100 to 103 are grouped.
        assertEquals(3, ((List<?>) get("/event/num/project?projectId=100", "eventNum")).size());
        // Area 100 counts only its own alarms, 100 and 103, both overruns.
        assertEquals(List.of(Map.of("name", "越限异常", "num", 2)), get("/event/num/area?areaId=100", "eventNum"));
        List<Map<String, Object>> ranking = get("/event/num/ranking?projectId=100", "ranking");
        // Area 100 leads with two; areas 101 and 102 follow with one each.
        assertEquals(List.of(100, 2, 1, 1), List.of(ranking.get(0).get("areaId"), ranking.get(0).get("num"), ranking.get(1).get("num"), ranking.get(2).get("num")));
        // Ending the day before 103 leaves only 102, in area 102.
        ranking = get("/event/num/ranking?projectId=100&start=2020/01/01&end=2020/01/19", "ranking");
        assertEquals(List.of(102, 1), List.of(ranking.get(0).get("areaId"), ranking.get(0).get("num")));
    }

    @Test
    void details() {
        // Alarm 101 joins to its area, to loop m2 through its code, and to device D100;
        // DEVICE_FAILURE reads as fault.
        Map<String, Object> d = get("/details?alarmId=101", "details");
        assertEquals(List.of(101, "ALA101", "m2", "D100", "fault"), List.of(d.get("id"), d.get("area_name"), d.get("loop_name"), d.get("device_name"), d.get("incident_type")));
        // The end day is included, so 103 from that day comes first, then the older 102.
        assertEquals(List.of(103, 102), ids(get("/details/dateRange?projectId=100&start=2020/01/01&end=2020/01/20", "details")));
        // The unread overruns of project 100 are 100 and 103; page 2 of size 1 is the older 103.
        Map<String, Object> p = get("/details/type?projectId=100&type=TELEMETRY_OVERRUN&readType=UNREAD&page=2&size=1", "details");
        assertEquals(List.of(2, List.of(103)), List.of(p.get("total"), ids(p.get("records"))));
        p = get("/details/condition?eventClass=TELEMETRY_OVERRUN&type=越限&start=2020/01/01&end=2020/01/31&areaId=100&page=1&size=5", "alarms");
        assertEquals(List.of(1, List.of(103)), List.of(p.get("total"), ids(p.get("records"))));
    }

    @Test
    void byDayAndAreaTree() {
        // Project 101 has only 104, which lands in the middle day, yesterday; the name is
        // month/day with a slash.
        List<Map<String, Object>> days = get("/details/threeDay?projectId=101", "alarms");
        assertEquals(List.of(List.of(), List.of(104), List.of()), days.stream().map(m -> ids(m.get("devices"))).collect(Collectors.toList()));
        assertEquals(LocalDate.now().minusDays(1).toString().substring(5).replace('-', '/'), days.get(1).get("name"));
        // Ends at tomorrow's midnight, so today's alarms fall inside the range.
        String range = "&start=2020-01-01T00:00:00Z&end=" + LocalDate.now().plusDays(1) + "T00:00:00Z";
        // This route includes child areas: area 101 gives its own 101, then 102 from its child.
        assertEquals(List.of(101, 102), ids(get("/details/area?areaId=101" + range, "alarms")));
        Map<String, Integer> n = get("/type/area?areaId=100" + range, "alarms");
        // Area 100 with its subtree takes all four alarms of project 100; 104 has no area.
        assertEquals(List.of(4, 1, 2, 1, 2, 1, 1, 0), List.of(n.get("sum"), n.get("urgent"), n.get("hiddenDanger"),
                n.get("notice"), n.get("overrun"), n.get("fault"), n.get("switchDisplacement"), n.get("other")));
        // Day and week both hold only 100 and 101: one overrun and one failure.
        for (String when : List.of("day", "week")) {
            n = get("/type/area/" + when + "?areaId=100", "alarms");
            assertEquals(List.of(2, 1, 1, 0), List.of(n.get("sum"), n.get("urgent"), n.get("overrun"), n.get("notice")));
        }
    }

    /** Method validation has no exception handler: a missing value, an unknown id, @Min and a bad date give 500. */
    @Test
    void checksOfTheController() {
        // Project 102 has no alarms, so nothing is marked and the fail message comes back.
        assertEquals("全部已读失败", rest.getForObject("/alarm/all/read?projectId=102", Map.class).get("msg"));
        for (String url : List.of("/num/day?projectId=100", "/num/week?w=0&projectId=199",
                "/details/device?deviceId=100&page=0&size=1", "/details/area?areaId=100&start=x&end=y")) {
            assertEquals(500, status(HttpMethod.GET, url, null), url);
        }
        // An empty id list also answers 500.
        assertEquals(500, status(HttpMethod.PUT, "/check", List.of()));
    }
}
