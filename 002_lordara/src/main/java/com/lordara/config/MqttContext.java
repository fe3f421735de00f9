/*
 * Runs the shared MQTT client through its lifecycle. start attaches the callback, connects with
 * the configured options and subscribes to the configured topics. stop disconnects and then
 * releases the client.
 */
package com.lordara.config;

import javax.annotation.Resource;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MqttContext {

    private static final Logger log = LoggerFactory.getLogger(MqttContext.class);

    @Resource
    private MqttConfigurationProperties properties;

    @Resource
    private MqttClient mqttClient;

    @Resource
    private MqttCallback mqttCallback;

    @Resource
    private MqttConnectOptions mqttConnectOptions;

    public void stop() throws MqttException {
        mqttClient.disconnect();
        // Paho refuses to close a client that is still connected, so this call must follow
        // disconnect.
        mqttClient.close();
    }

    public void start() throws MqttException {
        // The callback is set before connecting so that messages arriving right after subscribing
        // reach the processor.
        mqttClient.setCallback(mqttCallback);
        mqttClient.connect(mqttConnectOptions);
        log.info("mqtt 连接成功");
        mqttClient.subscribe(properties.getTopics(), properties.getQos());
    }
}
