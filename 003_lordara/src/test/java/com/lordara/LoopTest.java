/*
 * Checks the loop, wiring and control routes against a fixed MariaDB fixture of projects, areas,
 * device types, devices, loops, files and wirings, all with ids from 300 to 399. data() deletes
 * that id range and inserts the fixture again before every test, so rows a test adds in the range,
 * such as loops 350 and 351, never reach the next test. get() and post() return only the data part
 * of a reply, while put() and some direct calls keep the whole body to read status and msg.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lordara.service.WiringService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Loop, wiring and control routes (the control service is stubs/CtrlServiceStub.java). Project 300 has top zones 300 and 301 and the child area 302;
 * project 301 has no areas.
 */
class LoopTest extends IntegrationTest {

    /**
     * Called directly once, for project 301.
     */
    @Autowired
    private WiringService wiringService;

    /**
     * Deleting the id range first keeps the plain INSERTs from meeting rows left by earlier tests
     * or runs.
     */
    @BeforeEach
    void data() {
        // Loop rows below list id, type, device, area, parent loop, address and project.
        String loop = "INSERT INTO device_loop (loop_id, loop_type, device_id, aid, pid, loop_url, project_id) VALUES ";
        // Cabinet 300 carries loops 300 (IN, pid 0), 301 (OUT) and 304 (IN, pid 300); detector 301
        // carries sensor 302; box2 303 carries 303 and sensors 305 and 306; gateway 302 is class 1
        // and device 304 has no loop.
        jdbc.batchUpdate(
                "DELETE FROM project WHERE project_id BETWEEN 300 AND 399",
                "DELETE FROM area WHERE area_id BETWEEN 300 AND 399",
                "DELETE FROM device_type WHERE device_type_id BETWEEN 300 AND 399",
                "DELETE FROM device WHERE device_id BETWEEN 300 AND 399",
                "DELETE FROM device_loop WHERE loop_id BETWEEN 300 AND 399",
                "DELETE FROM upload_file WHERE id BETWEEN 300 AND 399",
                "DELETE FROM wiring WHERE id BETWEEN 300 AND 399",
                "INSERT INTO project (project_id, project_name) VALUES (300, 'p300'), (301, 'p301')",
                "INSERT INTO area (area_id, area_name, project_id, pid) VALUES (300, 'a300', 300, 0), (301, 'a301', 300, 0), (302, 'a302', 300, 300)",
                "INSERT INTO device_type (device_type_id, device_type_name) VALUES (300, 'meter'), (301, 'smoke')",
                "INSERT INTO device (device_id, device_name, area_id, device_class_id, device_type_id) VALUES "
                        + "(300, 'cabinet', 300, 300, 300), (301, 'detector', 300, 300, 301), (302, 'gateway', 300, 1, 300), "
                        + "(303, 'box2', 301, 300, 300), (304, 'idle', 300, 300, 300)",
                loop + "(300, 'IN', 300, 300, 0, 'box/loop300', 300), (301, 'OUT', 300, 300, 300, 'box/loop301', 300), "
                        + "(302, 'SENSOR', 301, 300, 300, 'box/loop302', 300), (303, 'IN', 303, 301, 0, 'box/loop303', 300), "
                        + "(304, 'IN', 300, 300, 300, 'box/loop304', 300), (305, 'SENSOR', 303, 302, 0, 'box/loop305', 300), "
                        + "(306, 'SENSOR', 303, 301, 0, 'box/loop306', 300)",
                "INSERT INTO upload_file (id, upload_file_url) VALUES (300, 'http://files/w1.png'), (301, 'http://files/w2.png')",
                "INSERT INTO wiring (id, area_id, diagram_desc, file_id, orders) VALUES (300, 300, 'second', 301, 2), (301, 300, 'first', 300, 1)");
    }

    private JsonNode get(String url) {
        return rest.getForObject(url, JsonNode.class).get("data");
    }

    /**
     * Posts no body, so every argument travels in the query string.
     */
    private JsonNode post(String url) {
        return rest.postForObject(url, null, JsonNode.class).get("data");
    }

    /**
     * Keeps reply order, so the list asserts also check ordering.
     */
    private static List<Integer> ids(JsonNode loops) {
        List<Integer> ids = new ArrayList<>();
        loops.forEach(l -> ids.add(l.get("loopId").asInt()));
        return ids;
    }

    /** every field the Update group checks (Update extends Default) */
    private static MultiValueMap<String, String> form(String loopId) {
        // A MultiValueMap of strings is sent as form fields.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        String[] kv = {"loopId", loopId, "loopName", "new", "loopUrl", "box/loop350", "loopType", "OUT",
                "deviceId", "399", "loopLoad", "pump", "loadUnit", "kW", "projectId", "301"};
        for (int i = 0; i < kv.length; i += 2) {
            // A null value drops the field, so form(null) sends no loopId.
            if (kv[i + 1] != null) form.add(kv[i], kv[i + 1]);
        }
        return form;
    }

    /**
     * Returns the whole body rather than data, so callers can read msg and status.
     */
    private JsonNode put(MultiValueMap<String, String> form) {
        return rest.exchange("/loop/update", HttpMethod.PUT, new HttpEntity<>(form, null), JsonNode.class).getBody();
    }

    @Test
    void addDetailsUpdateDelete() {
        MultiValueMap<String, String> form = form("350");
        assertEquals("回路添加成功", rest.postForObject("/loop/add", form, JsonNode.class).get("msg").asText());
        JsonNode loop = post("/loop/details?deviceLoopId=350").get("deviceLoop");
        assertEquals("OUT", loop.get("loopType").asText());
        // subLoopUrl is the address box/loop350 without its box/ part.
        assertEquals("loop350", loop.get("subLoopUrl").asText());

        // set replaces one value; loopId 350 and the other fields stay.
        form.set("loopName", "renamed");
        form.set("loopType", "IN");
        assertEquals("回路更新成功", put(form).get("msg").asText());
        // Reading the table shows the update reached the database.
        assertEquals("renamed IN", jdbc.queryForObject("SELECT CONCAT(loop_name, ' ', loop_type) FROM device_loop WHERE loop_id = 350", String.class));

        JsonNode deleted = rest.exchange("/loop/del?deviceLoopId=350", HttpMethod.DELETE, null, JsonNode.class).getBody();
        assertEquals("回路删除成功", deleted.get("msg").asText());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM device_loop WHERE loop_id = 350", Integer.class));

        // a loop saved without an address still shows
        form = form("351");
        // Without loopUrl the add still succeeds, and details give a null subLoopUrl.
        form.remove("loopUrl");
        rest.postForObject("/loop/add", form, JsonNode.class);
        assertTrue(post("/loop/details?deviceLoopId=351").get("deviceLoop").get("subLoopUrl").isNull());
    }

    @Test
    void listsByProjectAndArea() {
        assertEquals(List.of(300, 301, 302, 303, 304, 305, 306), ids(get("/loop/all?projectId=300").get("deviceLoops")));
        // Only loops in area 300; 303, 305 and 306 sit in areas 301 and 302.
        assertEquals(List.of(300, 301, 302, 304), ids(get("/loop/all/area?areaId=300").get("deviceLoops")));
        // IN loops of the top zones 300 and 301, zone by zone
        assertEquals(List.of(300, 304, 303), ids(post("/loop/master?projectId=300").get("loops")));
        // only the area's IN loops with pid 0
        assertEquals(List.of(300), ids(get("/loop/master/area?areaId=300").get("loop")));
        assertEquals(List.of(301), ids(post("/loop/out?projectId=300").get("loops")));
    }

    @Test
    void sensorLoops() {
        // the sensor loops of the top zones, not of the child area 302
        assertEquals(List.of(302, 306), ids(post("/loop/sensor?projectId=300").get("loops")));
        // This route returns one loop object, not a list.
        assertEquals(302, post("/loop/sensor/area?areaId=300").get("loops").get("loopId").asInt());
        // by the type of the loop's device
        assertEquals(302, get("/loop/sensor/type?areaId=300&typeId=301").get("loop").get("loopId").asInt());
        // Area 300's only sensor is on a smoke device, so the meter type finds none.
        assertTrue(get("/loop/sensor/type?areaId=300&typeId=300").get("loop").isNull());
    }

    @Test
    void loopsByDevicesCommonLoopsAndTree() {
        // In id order: 302 on the detector, then 303, 305 and 306 on box2.
        assertEquals(List.of(302, 303, 305, 306), ids(get("/loop/devices?devices=301,303").get("deviceLoops")));
        // Every SENSOR loop is left out: area 300 gives only its IN and OUT loops.
        assertEquals(List.of(300, 301, 304), ids(get("/loop/area/commonloop/details?areaId=300").get("loops")));
        assertEquals(List.of(300, 301, 303, 304), ids(get("/loop/project/commonloop/details?projectId=300").get("loops")));
        // device 301 has no IN/OUT loop, 302 is of class 1, 304 has no loop: only 300 is left
        JsonNode tree = post("/loop/tree/area?areaId=300").get("tree");
        assertEquals(1, tree.size());
        assertEquals("cabinet", tree.get(0).get("deviceName").asText());
        assertEquals("meter", tree.get(0).get("type").asText());
        // The cabinet lists its IN and OUT loops, without sensor 302, which belongs to device 301.
        assertEquals(List.of(300, 301, 304), ids(tree.get(0).get("deviceLoopList")));
    }

    @Test
    void wiringByAreaInOrder() {
        // project 301 has no areas
        assertTrue(wiringService.wiringTree(301).isEmpty());
        JsonNode wirings = post("/wiring/area?areaId=300").get("wirings");
        assertEquals(2, wirings.size());
        // Sorted by orders: wiring 301 (orders 1) comes before 300 (orders 2) though its id is
        // higher.
        assertEquals("first", wirings.get(0).get("name").asText());
        assertEquals("http://files/w1.png", wirings.get(0).get("url").asText());
        assertEquals("a300", wirings.get(0).get("areaName").asText());
        assertEquals("http://files/w2.png", wirings.get(1).get("url").asText());
    }

    /**
     * Returns the first element whose key text equals value, or null; path() gives a missing node
     * with empty text instead of throwing.
     */
    private static JsonNode find(JsonNode list, String key, String value) {
        for (JsonNode n : list) {
            if (value.equals(n.path(key).asText())) return n;
        }
        return null;
    }

    @Test
    void controlCommandsReachTheControlService() {
        // A type taken from the clock differs between runs, so the asserts check the value this
        // run sent.
        String type = String.valueOf(System.currentTimeMillis() % 100000);
        assertEquals("/api/loop/ctrl/rmi", get("/loop/ctrl?loopId=300&status=1&type=" + type).get("state").get("path").asText());
        get("/loop/ctrl/lan?loopId=301&status=0&type=" + type);
        JsonNode list = get("/ctrl/ctrl/list/project?projectId=300").get("list");
        // Entries are matched by loopUrl, which holds the address without its box/ part.
        JsonNode in = find(list, "loopUrl", "loop300"), out = find(list, "loopUrl", "loop301");
        // Loop 300's entry carries area 300, this run's type and status 1.
        assertEquals("300 " + type + " 1", in.get("areaId").asText() + " " + in.get("type").asText() + " " + in.get("status").asText());
        assertEquals("/ctrl/single/rmi SwitchOn " + type + " 0",
                out.get("path").asText() + " " + out.get("node").asText() + " " + out.get("type").asText() + " " + out.get("status").asText());

        // The remote call reports an /api path and the LAN call the path without it.
        assertEquals("/api/ch/ctrl/rmi", post("/ctrl/ctrl?id=300&publishData=true").get("state").get("path").asText());
        assertEquals("/ch/ctrl/rmi", post("/ctrl/ctrl/lan?id=301&publishData=false").get("state").get("path").asText());
        JsonNode all = get("/ctrl/ctrl/list").get("list");
        // Field b records the publishData sent for each id.
        assertEquals("true", find(all, "id", "300").get("b").asText());
        assertEquals("false", find(all, "id", "301").get("b").asText());
    }

    @Test
    void checksAndEmptyBranches() {
        // the Update group needs loopId (binding errors: 400); an unknown loopId updates no row
        assertEquals(400, rest.exchange("/loop/update", HttpMethod.PUT, new HttpEntity<>(form(null), null), String.class).getStatusCodeValue());
        // Loop 399 is not in the fixture, so no row changes and the reply has status false.
        JsonNode failed = put(form("399"));
        assertFalse(failed.get("status").asBoolean());
        assertEquals("回路更新失败", failed.get("msg").asText());
        // a project without top zones, an area without devices
        assertEquals(0, post("/loop/master?projectId=301").get("loops").size());
        assertEquals(0, post("/loop/sensor?projectId=301").get("loops").size());
        // Area 302 has no devices, and the tree comes back null rather than empty.
        assertTrue(post("/loop/tree/area?areaId=302").get("tree").isNull());
    }
}
