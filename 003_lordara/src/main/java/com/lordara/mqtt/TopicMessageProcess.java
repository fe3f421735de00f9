package com.lordara.mqtt;

import com.lordara.entity.Alarm;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * topic message 处理队列
 */
public interface TopicMessageProcess {

    /**
     * 执行
     *
     * @param topic
     * @param msg
     */
    default void execute(String topic, MqttMessage msg) {
        // process runs only for topics that support accepts, and its returned Alarm is discarded
        // here.
        if (support(topic)) {
            process(topic, msg);
        }
    }

    /**
     * handle
     *
     * @param topic
     * @param msg
     * @return
     */
    Alarm process(String topic, MqttMessage msg);


    /**
     * 支持topic格式
     *
     * @param topic
     * @return
     */
    boolean support(String topic);

}
