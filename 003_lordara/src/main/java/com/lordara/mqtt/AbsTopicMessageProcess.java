/*
 * Holds the MQTT topic filter and alarm event type shared by concrete topic processors, and
 * decides whether an incoming topic belongs to this processor.
 */
package com.lordara.mqtt;

import com.lordara.entity.AlarmEventType;

import org.eclipse.paho.client.mqttv3.MqttTopic;

/**
 * <p>
 * 主题消息处理抽象类
 * </p>
 *
 */
public abstract class AbsTopicMessageProcess implements TopicMessageProcess {

    protected String topic;
    protected AlarmEventType alarmEventType;

    @Override
    public boolean support(String topic) {
        // Paho treats the stored topic as a filter that may contain + or # wildcards and the
        // argument as a concrete topic name.
        return MqttTopic.isMatched(this.topic, topic);
    }

    public AbsTopicMessageProcess(String topic, AlarmEventType alarmEventType) {
        this.topic = topic;
        this.alarmEventType = alarmEventType;
    }

}
