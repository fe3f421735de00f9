/*
 * Receives each arrived MQTT message together with its topic.
 */
package com.lordara.message;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MessageProcess {
    void process(String topic, MqttMessage message);
}
