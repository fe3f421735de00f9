/*
 * Publishes MQTT messages with one Paho client to the broker at localhost:1883, then checks what
 * the running program did with them. It reads alarm rows back through jdbc, or reads switch states
 * from the control service's list route on port 28080. The client is connected once before all
 * tests and shared by them. Before each test, the project, area, device, loop and linkage rows
 * with ids 500 to 599 are rebuilt. Topics and loop addresses carry the per-run suffix R, so switch
 * states and processor state left by an earlier run are not matched again.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lordara.entity.Alarm;
import com.lordara.mqtt.MessageProcessImpl;
import com.lordara.mqtt.TimeWindow;
import com.lordara.service.AlarmService;
import com.lordara.util.ApplicationContextUtil;
import com.lordara.util.JsonResult;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Messages on the real broker, then the alarm rows or the control stand-in's commands.
 */
class MqttJobsTest extends IntegrationTest {

    /** per run: the stand-in and the processors keep state by loop across runs */
    private static final String R = Long.toString(System.currentTimeMillis() % 100000000L, 36);
    /**
     * Every alarm code starts with this prefix, which is what the LIKE 'MQTTJ%' delete in rows()
     * matches. For example, millis whose last eight digits are 56789012 give R = "xt6ok" and MAC =
     * "MQTTJxt6ok".
     */
    private static final String MAC = "MQTTJ" + R;
    /**
     * Topic prefix for every published message, followed by the loop's sub-address and then the
     * node part. For example, T + "overrun/ebox/alarm/Ua" files its alarm under loop
     * MAC/overrun/ebox. The lordara_mq segment is the influx_db_name given to project 500.
     */
    private static final String T = "LordaRa/lordara_mq/" + MAC + "/PUBLISH/";
    private static MqttClient client;

    @Autowired
    private MessageProcessImpl messageProcess;

    @BeforeAll
    static void connect() throws Exception {
        // The client id carries R, so it does not clash with an earlier run's session of the same
        // id on the broker. MemoryPersistence keeps in-flight QoS 1 messages in memory only.
        client = new MqttClient("tcp://localhost:1883", "mqtt-jobs-" + R, new MemoryPersistence());
        client.connect();
    }

    @AfterAll
    static void disconnect() throws Exception {
        // Disconnect comes first because Paho's close() is refused while the client is still
        // connected.
        client.disconnect();
        client.close();
    }

    @BeforeEach
    void rows() {
        // Clears what earlier tests and runs left in the id range 500-599, so the inserts below
        // hit no duplicate keys. Each table's key column is named after the table, e.g.
        // project_id.
        for (String t : new String[]{"project", "area", "device"}) {
            jdbc.update("DELETE FROM " + t + " WHERE " + t + "_id BETWEEN 500 AND 599");
        }
        jdbc.update("DELETE FROM device_loop WHERE loop_id BETWEEN 500 AND 599");
        jdbc.update("DELETE FROM alarm_linkage WHERE id BETWEEN 500 AND 599");
        // Removes alarms from every run, not only this one, since every run's codes start with
        // MQTTJ.
        jdbc.update("DELETE FROM alarm WHERE code LIKE 'MQTTJ%'");
        jdbc.update("INSERT INTO project (project_id, influx_db_name) VALUES (500, 'lordara_mq')");
        jdbc.update("INSERT INTO area (area_id, project_id) VALUES (500, 500)");
        jdbc.update("INSERT INTO device (device_id, project_id, area_id) VALUES (500, 500, 500)");
        // Loop 500 sits on the existing device 500 with aid 500, which the over-limit test expects
        // back in the alarm's aid column.
        loop(500, "overrun/ebox", 500, 500);
        // no device 599: the area comes from the loop row (getAid)
        loop(501, "T1/1AA5/SAN10", 599, 501);
        // detectors A, B, C and the loops F, G, H they switch: A-F, B-G, B-H, C-G
        String linked = "AFBCGH";
        // Letter i gets loop id 510 + i: A=510, F=511, B=512, C=513, G=514, H=515. All of them
        // have aid 500 and sit on the absent device 599.
        for (int i = 0; i < linked.length(); i++) {
            loop(510 + i, R + "/linkage/" + linked.charAt(i), 599, 500);
        }
        // Pairs of (detector loop, switched loop) ids; for example {512, 514} is B switching G. B
        // appears twice, and G is shared by B and C, which the last test relies on.
        int[][] links = {{510, 511}, {512, 514}, {512, 515}, {513, 514}};
        for (int i = 0; i < links.length; i++) {
            // Linkage rows get ids 500 to 503, and all are published and enabled.
            jdbc.update("INSERT INTO alarm_linkage (id, alarm_loop_id, linkage_loop_id, publish, enable) VALUES (?, ?, ?, 1, 1)",
                    500 + i, links[i][0], links[i][1]);
        }
    }

    /**
     * Every loop address gets the MAC prefix and belongs to project 500; device may name a row
     * that does not exist.
     */
    private void loop(int id, String sub, int device, int aid) {
        jdbc.update("INSERT INTO device_loop (loop_id, loop_url, device_id, aid, project_id) VALUES (?, ?, ?, ?, 500)",
                id, MAC + "/" + sub, device, aid);
    }

    /**
     * Publishes each payload in the given order at QoS 1 and not retained, so nothing stays on the
     * broker for later subscribers.
     */
    private static void pub(String topic, String... payloads) throws Exception {
        for (String p : payloads) {
            client.publish(topic, p.getBytes(), 1, false);
        }
    }


    /**
     * Alarm rows for one loop, matched on the full code MAC/loop and ordered oldest first, so
     * get(0) is the first row opened.
     */
    private List<Map<String, Object>> alarms(String loop) {
        return jdbc.queryForList("SELECT * FROM alarm WHERE code = ? ORDER BY id", MAC + "/" + loop);
    }

    /** last switch status the stand-in holds for a linked loop */
    @SuppressWarnings("unchecked")
    private static String ctrl(String loop) {
        // GETs every switch state the control service holds. Entries are matched on loopUrl
        // R/linkage/<loop> with no MAC prefix, and null means no command for that loop has arrived
        // yet.
        JsonResult r = new RestTemplate().getForObject("http://localhost:28080/api/ch/clist", JsonResult.class);
        for (Map<String, String> c : (List<Map<String, String>>) r.getData().get("list")) {
            if ((R + "/linkage/" + loop).equals(c.get("loopUrl"))) {
                return c.get("status");
            }
        }
        return null;
    }

    @Test
    void publishRoutePutsTheValueOnTheBroker() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        String topic = "lordara_mq/" + R + "/publish";
        // Subscribes before posting, so the message cannot reach the broker before the
        // subscription exists.
        client.subscribe(topic, 1, (t, m) -> got.add(m.toString()));
        // The program's REST route publishes val on the given topic; the callback then queues the
        // payload "42" it receives from the broker.
        assertTrue(rest.postForObject("/mqtt/publish?topic={t}&val=42", null, JsonResult.class, topic).isStatus());
        assertEquals("42", got.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void overLimitAlarmOpensFoldsAndClosesAfterTheDelay() throws Exception {
        String t = T + "overrun/ebox/alarm/Ua";
        // Two over-limit readings, 80 and 95, must fold into one row whose max_val is 95.0;
        // "0/0/0" then clears it.
        pub(t, "1/80/1", "1/95/1");
        await(() -> alarms("overrun/ebox").size() == 1);
        pub(t, "0/0/0");
        await(() -> "AUTO_RECOVERY".equals(alarms("overrun/ebox").get(0).get("status")));
        Map<String, Object> a = alarms("overrun/ebox").get(0);
        assertEquals(List.of("TELEMETRY_OVERRUN", "Ua", 500, 500, 95.0),
                List.of(a.get("alarm_event_type"), a.get("node"), a.get("project_id"), a.get("aid"), a.get("max_val")));
        // The close comes at least 2 s after the clearing message: end_time minus start_time is
        // 2000 ms or more.
        assertTrue(((Date) a.get("end_time")).getTime() - ((Date) a.get("start_time")).getTime() >= 2000);
    }

    @Test
    void switchOnChangeRecordsATripAlarm() throws Exception {
        // The change from 0 to 1 makes one TELEMETRY_DISPLACEMENT row with alarm_type -1 and
        // alarm_type_status 0, although SAN01 has no device_loop row.
        pub(T + "T1/1AA5/SAN01/SwitchOn", "0", "1");
        await(() -> alarms("T1/1AA5/SAN01").size() == 1);
        Map<String, Object> a = alarms("T1/1AA5/SAN01").get(0);
        assertEquals(List.of("TELEMETRY_DISPLACEMENT", "SwitchOn", 500, -1, 0),
                List.of(a.get("alarm_event_type"), a.get("node"), a.get("project_id"), a.get("alarm_type"), a.get("alarm_type_status")));
    }

    @Test
    void switchErrorStatusTopicOpensADeviceFailureAndRecoveryClosesIt() throws Exception {
        // The alarm is filed under loop T1/1AA5/SAN10 (loop 501), not under the topic's own path.
        // Its aid 501 comes from that loop row, since device 599 does not exist.
        String t = T + "T1/1AA5/SwitchOn03/Switch_error_status_2";
        pub(t, "1");
        await(() -> alarms("T1/1AA5/SAN10").size() == 1);
        Map<String, Object> a = alarms("T1/1AA5/SAN10").get(0);
        assertEquals(List.of("DEVICE_FAILURE", "SwitchError", 500, 501),
                List.of(a.get("alarm_event_type"), a.get("node"), a.get("project_id"), a.get("aid")));
        assertNull(a.get("end_time"));
        // Payload 0 must set end_time on that same first row.
        pub(t, "0");
        await(() -> alarms("T1/1AA5/SAN10").get(0).get("end_time") != null);
    }

    @Test
    void smokeSwitchesTheLinkedLoopOnAndOff() throws Exception {
        // a loop whose address begins with the detector's is not taken for it
        loop(520, R + "/linkage/AX", 599, 500);
        // A smoke value of 600 on detector A switches its linked loop F on; 100 switches it off
        // again.
        pub(T + R + "/linkage/A/smoke", "600");
        await(() -> "1".equals(ctrl("F")));
        pub(T + R + "/linkage/A/smoke", "100");
        await(() -> "0".equals(ctrl("F")));
    }

    @Test
    void messagesInsideTheMissTimeAreDropped() {
        String t = T + "T2/x/E6/SwitchError";
        try {
            // With miss time 60 and processing restarted, a message handed straight to process()
            // must leave no alarm row. Both checks run right after process() with no await, so
            // they rely on process() writing before it returns.
            messageProcess.setMissTime(60);
            messageProcess.startProcess();
            messageProcess.process(t, new MqttMessage("1".getBytes()));
            assertTrue(alarms("T2/x/E6").isEmpty());
        } finally {
            // Restores miss time 0 and restarts even when the check fails, so the shared bean does
            // not drop messages in other tests.
            messageProcess.setMissTime(0);
            messageProcess.startProcess();
        }
        messageProcess.process(t, new MqttMessage("1".getBytes()));
        assertEquals(1, alarms("T2/x/E6").size());
    }

    // branches

    @Test
    void windowWhoseCloseFailsClosesItOnTheNextTry() throws Exception {
        AlarmService failingOnce = mock(AlarmService.class);
        // The first updateById throws and the second returns true, so exactly two calls show that
        // the failed close was tried again.
        when(failingOnce.updateById(any())).thenThrow(new IllegalStateException("database away")).thenReturn(true);
        TimeWindow window = ApplicationContextUtil.getApp().getBean(TimeWindow.class);
        window.setAlarmService(failingOnce);
        // Delay 0 closes the window without waiting. The thread is a daemon so it cannot keep the
        // JVM alive after the tests.
        window.setDelay(0);
        window.setDaemon(true);
        window.start();
        // A warning followed by a recovery makes the window close, which calls updateById; after
        // the close succeeds the window is back to IDLE.
        window.joinWarningAlarm(new Alarm());
        window.joinRecoverAlarm(new Alarm());
        await(() -> window.getStatus() == TimeWindow.TimeWindowStatus.IDLE);
        verify(failingOnce, times(2)).updateById(any());
    }

    @Test
    void relapseInsideTheDelayKeepsTheAlarmOpen() throws Exception {
        // Alarm, clear, then alarm again inside the delay. After 3.5 s, longer than the close
        // delay of at least 2 s, there must still be one single ALARMING row.
        pub(T + "relapse/ebox/alarm/Ub", "1/70/1", "0/0/0", "1/75/1");
        Thread.sleep(3500);
        List<Map<String, Object>> a = alarms("relapse/ebox");
        assertEquals(1, a.size());
        assertEquals("ALARMING", a.get(0).get("status"));
    }

    @Test
    void switchOnFirstMessageOnlyRecordsTheStateAndNoChangeRaisesNothing() throws Exception {
        // For the payloads 1, 1, 0: the first 1 only records the state, the repeat changes
        // nothing, and only the change to 0 makes a row, with alarm_type_status 2.
        pub(T + "T1/1AA5/SAN02/SwitchOn", "1", "1", "0");
        await(() -> !alarms("T1/1AA5/SAN02").isEmpty());
        List<Map<String, Object>> a = alarms("T1/1AA5/SAN02");
        assertEquals(1, a.size());
        assertEquals(2, a.get(0).get("alarm_type_status"));
    }

    @Test
    void repeatedSwitchErrorRaisesNothing() throws Exception {
        // The repeated 1 must add no second row; the wait also covers the 0 that closes the first
        // one.
        pub(T + "T2/x/E1/SwitchError", "1", "1", "0");
        await(() -> !alarms("T2/x/E1").isEmpty() && alarms("T2/x/E1").get(0).get("end_time") != null);
        assertEquals(1, alarms("T2/x/E1").size());
    }

    @Test
    void detectorSwitchesAllItsLoopsAndClearingKeepsOnlyTheSharedOneOn() throws Exception {
        // C's water logging and B's smoke both drive G. Clearing B turns H off, but G stays on
        // while C is still active, and G goes off only when C clears too.
        String l = T + R + "/linkage/";
        pub(l + "C/Water_logging", "1");
        await(() -> "1".equals(ctrl("G")));
        pub(l + "B/smoke", "600");
        await(() -> "1".equals(ctrl("H")));
        pub(l + "B/smoke", "0");
        await(() -> "0".equals(ctrl("H")));
        assertEquals("1", ctrl("G"));
        pub(l + "C/Water_logging", "0");
        await(() -> "0".equals(ctrl("G")));
    }
}
