/*
 * Detects sluice open and close transitions per loop from numeric MQTT payloads. It keeps the last
 * seen state for each loop code. On a state change it rewrites the payload, builds an Alarm
 * through DbCacheUtil, saves it and returns it. The first message for a loop only records a
 * baseline.
 */
package com.lordara.mqtt;

import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.service.AlarmService;
import com.lordara.util.MqttUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 闸门状态变化消息处理类
 * </p>
 *
 */
public class ChangeSluiceMessageProcess extends AbsTopicMessageProcess {

    private static final Logger log = LoggerFactory.getLogger(ChangeSluiceMessageProcess.class);

    /**
     * Compared numerically, so a payload of "1" or "1.0" counts as closed.
     */
    public static final String CLOSE = "1";

    public Map<String, Boolean> getStatusMap() {
        return statusMap;
    }

    /**
     * Maps loop code to the last seen closed flag; entries are only ever added or overwritten.
     */
    private Map<String, Boolean> statusMap = new HashMap<>(10);

    private AlarmService alarmService;


    public ChangeSluiceMessageProcess(String topic, AlarmEventType alarmEventType, AlarmService alarmService) {
        super(topic, alarmEventType);
        this.alarmService = alarmService;
    }

    /**
     * @description 处理闸门状态变化为开启/关闭
     */
    @Override
    public Alarm process(String topic, MqttMessage msg) {
        String loopCode = MqttUtil.getLoopCode(topic);
        // Both sides are parsed as double; a non-numeric payload throws NumberFormatException
        // before any state changes.
        boolean status = Double.parseDouble(ChangeSluiceMessageProcess.CLOSE) == Double.parseDouble(msg.toString());
        // An unseen loop only stores its state and produces no alarm.
        if (statusMap.get(loopCode) != null) {
            if (!statusMap.get(loopCode).equals(status)) {
                String message = new String(msg.getPayload());
                // A close becomes "-1/<payload>/0" and an open becomes "1/<payload>/2"; for
                // example, payload "1" becomes "-1/1/0".
                if (status) {
                    msg = new MqttMessage(("-1" + "/" + message + "/" + 0).getBytes());
                } else {
                    msg = new MqttMessage(("1" + "/" + message + "/" + 2).getBytes());
                }
                Alarm alarm = DbCacheUtil.createAlarm(topic, msg, alarmEventType);
                log.info(loopCode + ":" + msg.toString());
                alarmService.save(alarm);
                // The map is updated only after save succeeds, so if save throws, the next
                // identical message retries the transition.
                statusMap.put(loopCode, status);
                return alarm;
            }
        } else {
            statusMap.put(loopCode, status);
        }
        // Null means no transition: either the state is unchanged or this is the first message for
        // the loop.
        return null;
    }
}
