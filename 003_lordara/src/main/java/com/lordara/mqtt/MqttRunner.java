package com.lordara.mqtt;

import com.lordara.config.MqttContext;

import javax.annotation.Resource;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 系统启动成功后加载mqtt
 */
@Order(5)
@Component
public class MqttRunner implements ApplicationRunner {

    @Resource
    private MqttContext mqttContext;
 
    @Resource
    private MessageProcessImpl process;
    @Override
    public void run(ApplicationArguments applicationArguments) {



        // startProcess runs only after a successful connect. A failed connect stops the start, so
        // the program never runs without MQTT.
        try {
            //连接mqtt
            mqttContext.start();
            //启动
            process.startProcess();


        } catch (MqttException e) {
            throw new IllegalStateException("mqtt 连接失败", e);
        }
    }
}
