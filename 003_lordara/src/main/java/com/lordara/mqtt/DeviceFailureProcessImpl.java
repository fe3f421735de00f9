/*
 * Tracks device failure state per loop code from numeric MQTT payloads. A transition into error
 * saves and returns a new Alarm. A transition out of error stamps an end time on the latest
 * matching stored alarm. The statusMap records the last state and suppresses repeated messages.
 */
package com.lordara.mqtt;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.service.AlarmService;
import com.lordara.util.MqttUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 设备故障对应的消息处理类
 * </p>
 *
 */
public class DeviceFailureProcessImpl extends AbsTopicMessageProcess {

    private static final Logger log = LoggerFactory.getLogger(DeviceFailureProcessImpl.class);

    public static final String ERROR = "1";
    /**
     * Used as the value of the node column when the open failure alarm is queried.
     */
    public static final String ALARM_SUFFIX = "SwitchError";

    public Map<String, Boolean> getStatusMap() {
        return statusMap;
    }

    private Map<String, Boolean> statusMap = new HashMap<>(10);

    private AlarmService alarmService;

    public DeviceFailureProcessImpl(String topic, AlarmEventType alarmEventType, AlarmService alarmService) {
        super(topic, alarmEventType);
        this.alarmService = alarmService;
    }

    /**
     * @description 处理设备故障报警的产生与结束
     */
    @Override
    public Alarm process(String topic, MqttMessage msg) {
        String loopCode = MqttUtil.getLoopCode(topic);
        // True only when the payload parses to 1; a non-numeric payload throws.
        boolean status = Double.parseDouble(DeviceFailureProcessImpl.ERROR) == Double.parseDouble(msg.toString());
        if (status) {
            // Raises an alarm for an unseen loop or one previously recorded as clear; repeated
            // error messages return null without saving.
            if (statusMap.get(loopCode) == null || !statusMap.get(loopCode).equals(status)) {
                String message = new String(msg.getPayload());
                if (status) {
                    // Payload "1" becomes "-1/1/0" before the alarm is built.
                    msg = new MqttMessage(("-1" + "/" + message + "/" + 0).getBytes());
                }
                Alarm alarm = DbCacheUtil.createAlarm(topic, msg, alarmEventType);

                alarmService.save(alarm);
                // State is stored after the save, so a failed save leaves the loop eligible to
                // alarm again.
                statusMap.put(loopCode, status);
                return alarm;
            }
        } else {
            // Clearing is attempted only if the loop was last recorded as in error; a first clear
            // message just sets the baseline.
            if (statusMap.get(loopCode) != null && !statusMap.get(loopCode).equals(status)) {
                // Selects the newest alarm with node SwitchError and code equal to the loop code,
                // using start_time descending with a raw "limit 1" appended.
                Alarm lastAlarm = alarmService.getOne(new QueryWrapper<Alarm>()
                        .eq("node", DeviceFailureProcessImpl.ALARM_SUFFIX)
                        .eq("code", loopCode)
                        .orderByDesc("start_time")
                        .last("limit 1")
                );

                if (lastAlarm != null) {
                    // An existing end time is kept, yet updateById is still called either way.
                    if (lastAlarm.getEndTime() == null) {
                        lastAlarm.setEndTime(new Date(System.currentTimeMillis()));
                    }
                    alarmService.updateById(lastAlarm);
                }
            }
            // Runs on every non-error message, so the next error on this loop raises a new alarm.
            statusMap.put(loopCode, status);
        }
        // Null is returned for clears, repeats and baseline messages alike.
        return null;
    }
}
