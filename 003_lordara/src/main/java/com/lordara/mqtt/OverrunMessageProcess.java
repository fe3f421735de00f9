/*
 * Turns each alarm message into an Alarm and feeds it into a TimeWindow kept per alarm point,
 * creating and starting that window the first time the point appears. Warnings join the window's
 * warning side and everything else its recovery side. Messages that do not parse return null.
 */
package com.lordara.mqtt;

import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.util.ApplicationContextUtil;
import com.lordara.util.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverrunMessageProcess extends AbsTopicMessageProcess {

    private final static Logger log = LoggerFactory.getLogger(OverrunMessageProcess.class);

    /**
     * Keyed by alarm code followed by node; entries are only ever added.
     */
    private Map<String, TimeWindow> timeWindowMap = new HashMap<>();

    @Override
    public Alarm process(String topic, MqttMessage mqttMessage) {
        // String.replace removes every "/alarm", so a/b/alarm becomes a/b before parsing.
        topic = topic.replace("/alarm", "");//去掉 /alarm
        //解析报文
        Alarm alarm = DbCacheUtil.createAlarm(topic, mqttMessage, alarmEventType);//返回alarm
        if (alarm == null) {
            return null;
        }
        //等待时间窗口归集

        String key = alarm.getCode() + alarm.getNode();

        //每个告警点一个时间窗口
        TimeWindow timeWindow = timeWindowMap.get(key);
        // start runs once per key, right after the window is fetched and before it is stored.
        if (timeWindow == null) {
            timeWindow = ApplicationContextUtil.getApp().getBean(TimeWindow.class);
            timeWindow.start();
            timeWindowMap.put(key, timeWindow);
        }

        // A message counts as a warning if the Alarm says so or the raw payload equals ALARM_STR.
        if( alarm.warningAlarm() || mqttMessage.toString().equals(MessageUtil.ALARM_STR)) {
            //警报

            log.debug(topic);
            log.debug(new String(mqttMessage.getPayload()));
            timeWindow.joinWarningAlarm(alarm);

        }else{
            //恢复
            timeWindow.joinRecoverAlarm(alarm);
        }
        return alarm;

    }

    /**
     * @param topic         topic
     * @param alarmEventType 类型
     */
    public OverrunMessageProcess(String topic, AlarmEventType alarmEventType) {
        super(topic, alarmEventType);
    }
}
