/*
 * Integration tests that reset project 200's devices and two loops before each test, call the
 * /device and /area routes, and compare ids, names, counts and tree shapes with the seed. Routes
 * that return raw rows use snake_case keys such as device_id, while entity results use camelCase
 * such as deviceId, which is why ids takes the key on each call. get fails on any status but 200
 * and returns the data part of the envelope. send posts form fields and leaves the status to the
 * caller.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * /device and /area routes on project 200 (areas 200, 201) and the fixed catalogue of
 * test-data.sql (category 1 distribution, 2 security, 3 gateway; class 1 transformer, 2 high
 * voltage, 3 low voltage, 4 smoke, 5 ebox, 6 dc panel, 7 capacitor; type 3 lv incoming).
 */
class DeviceTest extends IntegrationTest {

    /**
     * Only this transformer has 额定电压, which the grade route reads; its 800kVA and T2's 630kVA feed
     * the capacity sums.
     */
    private static final String T1 = "{\"额定电压\": \"10kV\", \"容量\": \"800kVA\"}";

    // id, name, category, class, type, area, details
    private static final Object[][] DEVICES = {
            {200, "T1", 1, 1, 1, 200, T1}, {201, "T2", 1, 1, 1, 201, "{\"容量\":\"630kVA\"}"},
            {202, "HV cabinet", 1, 2, 2, 200, null}, {203, "LV in cabinet", 1, 3, 3, 200, null},
            {204, "LV out cabinet", 1, 3, 4, 200, null}, {205, "smoke", 2, 4, 5, 200, null},
            {206, "ebox", 3, 5, 6, 200, null}, {207, "capacitor", 1, 7, 8, 200, null},
            {208, "dc panel", 1, 6, 7, 200, null}};

    /**
     * Devices are deleted and inserted anew each time, so renames and detail edits by one test do
     * not leak into the next; area 200 holds every device but 201.
     */
    @BeforeEach
    void data() {
        jdbc.update("REPLACE INTO project (project_id, project_name) VALUES (200, 'device project')");
        jdbc.update("REPLACE INTO area (area_id, area_name, project_id) VALUES (200, 'area A', 200), (201, 'area B', 200)");
        jdbc.update("DELETE FROM device WHERE project_id = 200 OR device_id BETWEEN 200 AND 299");
        for (Object[] d : DEVICES) {
            // Row values bind in column order; brand 1, model 1 and project 200 are the same for
            // all devices.
            jdbc.update("INSERT INTO device (device_id, device_name, device_category_id, device_class_id, device_type_id,"
                    + " area_id, device_details, device_brand_id, device_model_id, project_id) VALUES (?,?,?,?,?,?,?,1,1,200)", d);
        }
        // The two loops give the part after the first url segment, e1/T1 and e1/C1, that the
        // transformer and capacitor routes return.
        jdbc.update("REPLACE INTO device_loop (loop_id, loop_name, loop_url, device_id) VALUES"
                + " (200, 'T1 loop', 'LordaRa/e1/T1', 200), (201, 'C1 loop', 'LordaRa/e1/C1', 207)");
    }

    private JsonNode get(String url) {
        ResponseEntity<JsonNode> r = rest.getForEntity("/device/" + url, JsonNode.class);
        assertEquals(200, r.getStatusCodeValue(), url);
        return r.getBody().get("data");
    }

    /**
     * A null form sends no body, as for the delete and id routes.
     */
    private ResponseEntity<JsonNode> send(HttpMethod method, String url, MultiValueMap<String, String> form) {
        return rest.exchange(url, method, form == null ? null : new HttpEntity<>(form, null), JsonNode.class);
    }

    /**
     * A missing key throws, so a wrong key name fails the test.
     */
    private static List<Integer> ids(JsonNode list, String key) {
        List<Integer> ids = new ArrayList<>();
        list.forEach(n -> ids.add(n.get(key).asInt()));
        return ids;
    }

    /**
     * Takes name and value pairs; set replaces an earlier value of the same name, and an odd count
     * throws.
     */
    private static MultiValueMap<String, String> form(String... kv) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.set(kv[i], kv[i + 1]);
        }
        return form;
    }

    /**
     * A complete valid form for a dc panel (class 6, type 7) in area 200 with JSON details; tests
     * change single fields of it.
     */
    private static MultiValueMap<String, String> device(String name) {
        return form("deviceName", name, "deviceCategoryId", "1", "deviceClassId", "6", "deviceTypeId", "7",
                "deviceBrandId", "1", "deviceModelId", "1", "deviceSize", "1x1", "deviceImg", "http://img/x.png",
                "deviceDetails", "{\"a\": 1}", "projectId", "200", "areaId", "200");
    }

    @Test
    void addAndUpdateDevice() {
        JsonNode r = send(HttpMethod.POST, "/device/add", device("added")).getBody();
        assertEquals("设备添加成功", r.get("msg").asText());
        // The details are stored as sent, space included.
        assertEquals("{\"a\": 1}", jdbc.queryForObject(
                "SELECT device_details FROM device WHERE project_id = 200 AND device_name = 'added'", String.class));
        jdbc.update("DELETE FROM device WHERE project_id = 200 AND device_name = 'added'");

        // The update carries 208's own class and type, so only the name changes; data() restores
        // the name before the next test.
        MultiValueMap<String, String> update = device("renamed");
        update.set("deviceId", "208");
        assertEquals("更新成功", send(HttpMethod.PUT, "/device/update", update).getBody().get("msg").asText());
        assertEquals("renamed", jdbc.queryForObject("SELECT device_name FROM device WHERE device_id = 208", String.class));
    }

    @Test
    void catalogueAddAndDelete() {
        // For each kind: route segment, table, name column, id parameter, name field, and parent
        // id field or empty.
        String[][] kinds = {{"category", "device_category", "name", "deviceCategoryId", "name", ""},
                {"class", "device_class", "device_class_name", "deviceClassId", "deviceClassName", "deviceCategoryId"},
                {"type", "device_type", "device_type_name", "deviceTypeId", "deviceTypeName", "deviceClassId"},
                {"model", "device_model", "device_model_name", "deviceModelId", "deviceModelName", ""},
                {"brand", "device_brand", "device_brand_name", "deviceBrandId", "deviceBrandName", ""}};
        for (String[] k : kinds) {
            String where = " FROM " + k[1] + " WHERE " + k[2] + " = 'device-test'";
            // Removes a leftover row from an earlier run, so the lookup by name finds exactly one
            // row.
            jdbc.update("DELETE" + where);
            MultiValueMap<String, String> f = form(k[4], "device-test");
            if (!k[5].isEmpty()) {
                // Class and type need a parent; id 1 exists in the catalogue.
                f.set(k[5], "1");
            }
            assertTrue(send(HttpMethod.POST, "/device/" + k[0] + "/add", f).getBody().get("status").asBoolean(), k[0]);
            // The id column is the table name plus _id.
            Integer id = jdbc.queryForObject("SELECT " + k[1] + "_id" + where, Integer.class);
            String del = "/device/" + k[0] + "/del?" + k[3] + "=" + id;
            assertTrue(send(HttpMethod.DELETE, del, null).getBody().get("status").asBoolean(), k[0]);
            // a second delete finds no row: removeById is false and the fail message is sent
            assertFalse(send(HttpMethod.DELETE, del, null).getBody().get("status").asBoolean(), k[0]);
        }
    }

    @Test
    void projectDevicesPagedAndCounted() {
        JsonNode all = get("project/all?projectId=200").get("devices");
        // Raw rows, so snake_case keys, in device id order.
        assertEquals(List.of(200, 201, 202, 203, 204, 205, 206, 207, 208), ids(all, "device_id"));
        JsonNode first = all.get(0);
        // Names joined from the catalogue: type 1, brand 1 and model 1 read dry transformer, brand
        // one and model one.
        assertEquals("distribution/transformer/dry transformer/brand one/model one/area A",
                String.join("/", first.get("device_category_name").asText(), first.get("device_class_name").asText(),
                        first.get("device_type_name").asText(), first.get("device_brand_name").asText(),
                        first.get("device_model_name").asText(), first.get("area_name").asText()));
        // 9 devices in pages of 4 give 3 pages, and page 3 holds only the ninth device, 208.
        JsonNode page = get("page/project/all?projectId=200&pageNum=3&pageSize=4").get("devices");
        assertEquals(3, page.get("pageNum").asInt());
        assertEquals(9, page.get("totalSize").asInt());
        assertEquals(3, page.get("totalPages").asInt());
        assertEquals(List.of(208), ids(page.get("content"), "deviceId"));
        assertEquals(9, get("all/number?projectId=200").get("num").asInt());
    }

    @Test
    void devicesByClassAndGrouped() {
        assertEquals(List.of(203, 204), ids(get("project/class?projectId=200&classId=3").get("devices"), "deviceId"));
        JsonNode group = get("project/area/group/class?areaId=200").get("group");
        // Area 200 has one entry for each of classes 1 to 7, keyed by class name.
        assertEquals(7, group.size());
        assertEquals(List.of(203, 204), ids(group.get("low voltage"), "deviceId"));
        JsonNode all = get("group/all?areaId=200").get("result");
        // Grouped by category, then class. distribution has classes 1, 2, 3, 6 and 7, and its
        // transformer list lacks 201 from area 201.
        assertEquals(5, all.get("distribution").size());
        assertEquals(List.of(200), ids(all.get("distribution").get("transformer"), "deviceId"));
        assertEquals(List.of(205), ids(all.get("security").get("smoke"), "deviceId"));
        assertEquals(List.of(206), ids(all.get("gateway").get("ebox"), "deviceId"));
    }

    @Test
    void deviceDetails() {
        // Category 2 in area 200 is the smoke sensor only.
        JsonNode byArea = get("project/area/details?projectId=200&areaId=200&deviceCategoryId=2").get("details");
        assertEquals(List.of(205), ids(byArea, "device_id"));
        assertEquals("smoke sensor", byArea.get(0).get("device_type_name").asText());
        // The name search matches device names, not type names: 207's type contains cabinet, but
        // 207 is absent.
        assertEquals(List.of(202, 203, 204), ids(get("name?projectId=200&name=cabinet").get("devices"), "device_id"));
        JsonNode one = get("details?deviceId=207").get("device");
        assertEquals("capacitor/capacitor cabinet/area A", one.get("device_name").asText() + "/"
                + one.get("device_type_name").asText() + "/" + one.get("area_name").asText());
    }

    @Test
    void deviceTrees() {
        JsonNode tree = get("tree/info?projectId=200").get("deviceTree");
        // Project 200 has seven classes; index 2 is class 3, so classes come in id order.
        assertEquals(7, tree.size());
        JsonNode lowVoltage = tree.get(2);
        assertEquals("low voltage", lowVoltage.get("deviceClassName").asText());
        assertEquals(List.of(203, 204), ids(lowVoltage.get("devices"), "deviceId"));
        // Types 3 and 4 nest under class 3, each with its own devices.
        assertEquals(List.of(3, 4), ids(lowVoltage.get("types"), "deviceTypeId"));
        assertEquals(List.of(204), ids(lowVoltage.get("types").get(1).get("devices"), "deviceId"));

        JsonNode project = get("tree/project?projectId=200").get("infos");
        // The project tree counts 201 from area 201; the area tree below does not.
        assertEquals(9, project.get("devices").size());
        JsonNode distribution = project.get("deviceCategories").get(0);
        assertEquals(List.of(1, 2, 3, 6, 7), ids(distribution.get("deviceClasses"), "deviceClassId"));
        assertEquals(List.of(200, 201), ids(distribution.get("deviceClasses").get(0).get("devices"), "deviceId"));

        JsonNode area = get("tree/area?areaId=200").get("infos");
        // Eight devices, all but 201; each carries its class and model names.
        assertEquals(8, area.get("devices").size());
        assertEquals("transformer", area.get("devices").get(0).get("deviceClassName").asText());
        assertEquals("model one", area.get("devices").get(0).get("deviceModelName").asText());
        assertEquals(List.of(200), ids(area.get("deviceCategories").get(0).get("deviceClasses").get(0).get("devices"), "deviceId"));
    }

    @Test
    void classNumbers() {
        JsonNode area = get("area/class/number?areaId=200").get("result");
        assertEquals(7, area.size());
        // Only low voltage has two devices in area 200.
        area.forEach(n -> assertEquals("low voltage".equals(n.get("type").asText()) ? 2 : 1, n.get("num").asInt()));
        JsonNode project = get("project/class/number?projectId=200").get("result");
        assertEquals(7, project.size());
        // Project-wide, transformer also counts two, through 201.
        project.forEach(n -> assertEquals("low voltage".equals(n.get("type").asText())
                || "transformer".equals(n.get("type").asText()) ? 2 : 1, n.get("num").asInt()));
    }

    @Test
    void devicesByKindInArea() {
        assertEquals(List.of(205), ids(get("security/all?areaId=200").get("devices"), "device_id"));
        // Security is category 2 and ebox category 3; the combined route gives both.
        assertEquals(List.of(205, 206), ids(get("security/ebox/all?areaId=200").get("devices"), "device_id"));
        assertEquals(List.of(206), ids(get("ebox/all?areaId=200").get("devices"), "device_id"));
        // tsclass splits area 200 into transformers, security, class 3 cabinets, type 3 alone as
        // feeder details, high voltage, and the capacitor and dc panel as other.
        JsonNode ts = get("area/tsclass?areaId=200");
        assertEquals(List.of(200), ids(ts.get("transformerDevice"), "deviceId"));
        assertEquals(List.of(205), ids(ts.get("securityDevice"), "deviceId"));
        assertEquals(List.of(203, 204), ids(ts.get("cabinetDevice"), "deviceId"));
        assertEquals(List.of(203), ids(ts.get("lowVoltageFeederDetails"), "device_id"));
        assertEquals(List.of(202), ids(ts.get("highVoltageDevice"), "deviceId"));
        assertEquals(List.of(207, 208), ids(ts.get("otherDevice"), "deviceId"));
    }

    @Test
    void transformerAndCapacitorData() {
        JsonNode list = get("transformer/list?areaId=200").get("list");
        assertEquals(List.of(200), ids(list, "device_id"));
        // subLoopUrl is loop_url without its first segment.
        assertEquals("e1/T1", list.get(0).get("subLoopUrl").asText());
        assertEquals("10kV", get("transformer/grade?areaId=200").get("res").get("transformerGrade").asText());
        JsonNode cap = get("capacitorCompensation/details?areaId=200").get("res");
        assertEquals(List.of(207), ids(cap, "device_id"));
        assertEquals("e1/C1", cap.get(0).get("subLoopUrl").asText());
        // The kVA numbers are parsed and summed: 800 + 630 = 1430 over the project, and one device
        // per area.
        assertEquals(1430, get("transformer/capacity/project?projectId=200").get("res").asInt());
        assertEquals(800, get("transformer/capacity/area?areaId=200").get("res").asInt());
        assertEquals(630, get("transformer/capacity/area?areaId=201").get("res").asInt());
    }

    @Test
    void areaById() {
        // No body; the id is a query parameter.
        JsonNode area = send(HttpMethod.POST, "/area/queryById?areaId=200", null).getBody().get("data").get("area");
        assertEquals("area A", area.get("areaName").asText());
        assertEquals(200, area.get("projectId").asInt());
        // An unknown id still gets the envelope, with the area as JSON null.
        assertTrue(send(HttpMethod.POST, "/area/queryById?areaId=299", null).getBody().get("data").get("area").isNull());
    }

    @Test
    void deviceDetailsThatAreNotJsonGive400() {
        MultiValueMap<String, String> badJson = device("bad");
        badJson.set("deviceDetails", "not json");
        // Rejected with 400 before anything is stored.
        assertEquals(400, send(HttpMethod.POST, "/device/add", badJson).getStatusCodeValue());
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM device WHERE project_id = 200 AND device_name = 'bad'",
                Integer.class));
    }

    @Test
    void transformerDataErrors() {
        // T2 in area 201 has no 额定电压, so grade fails with status false.
        JsonNode grade = rest.getForObject("/device/transformer/grade?areaId=201", JsonNode.class);
        assertFalse(grade.get("status").asBoolean());
        assertEquals("当前区域未添加变压器或变压器参数", grade.get("msg").asText());
        // Without projectId the project sum is 0, not an error.
        assertEquals(0, get("transformer/capacity/project").get("res").asInt());
        // The change lasts only until data() inserts 201 again for the next test.
        jdbc.update("UPDATE device SET device_details = '{\"容量\": \"abckVA\"}' WHERE device_id = 201");
        // abc cannot be read as a number, so the route answers 500.
        assertEquals(500, rest.getForEntity("/device/transformer/capacity/area?areaId=201", JsonNode.class)
                .getStatusCodeValue());
    }
}
