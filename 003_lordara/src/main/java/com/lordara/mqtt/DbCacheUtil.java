/*
 * Builds Alarm objects from an MQTT topic and message, resolving the project id from the topic's
 * database name and the area id from its loop code. Successful lookups are cached in static maps,
 * and the service beans are fetched once from the application context.
 */
package com.lordara.mqtt;

import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.service.ProjectService;
import com.lordara.util.ApplicationContextUtil;
import com.lordara.util.MqttUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * <p>
 * 项目id、片区id、设备回路缓存工具类
 * </p>
 *
 */

public class DbCacheUtil {

    /**
     * Caches database name to project id.
     */
    private final static Map<String, Integer> DB_MAP = new HashMap<>();
    /**
     * Caches loop code to area id, but only for lookups through areaService.
     */
    private final static Map<String, Integer> AREA_MAP = new HashMap<>();
    /**
     * These are evaluated during class initialization, so getApp must already return a usable
     * context when createAlarm is first called.
     */
    private static ProjectService projectService = ApplicationContextUtil.getApp().getBean(ProjectService.class);
    private static AreaService areaService = ApplicationContextUtil.getApp().getBean(AreaService.class);
    private static DeviceLoopService deviceLoopService = ApplicationContextUtil.getApp().getBean(DeviceLoopService.class);

    public static Alarm createAlarm(String topic, MqttMessage mqttMessage, AlarmEventType event) {
        String dbName = MqttUtil.getDbName(topic);
        String loopCode = MqttUtil.getLoopCode(topic);
        Integer pid = DB_MAP.get(dbName);
        Integer aid = AREA_MAP.get(loopCode);

        // A null result is stored too, but get then returns null again, so an unknown database is
        // queried on every call.
        if (pid == null) {
            pid = projectService.getProjectIdByDbName(dbName);
            DB_MAP.put(dbName, pid);
        }
        if (aid == null) {
            try {
                // If getByLoop returns null, calling getAreaId throws, and control falls into the
                // fallback.
                aid = areaService.getByLoop(loopCode).getAreaId();
                AREA_MAP.put(loopCode, aid);
            } catch (Exception e) {
                // The fallback result is never cached and is recomputed on every call. Null, 0, or
                // any exception all yield -1, which is passed to Alarm.getInstance.
                try {
                    String loop = MqttUtil.getLoop(topic);
                    aid = deviceLoopService.getAreaId(loop, pid);
                    if (aid == null || aid == 0) {
                        aid = -1;
                    }
                } catch (Exception exceptions) {
                    aid = -1;
                }
            }
        }

        return Alarm.getInstance(topic, mqttMessage, pid, event, aid);
    }
}
