/*
 * Checks that the program, running against the real servers, has a context bean lordara_start of
 * type InfluxDB, a connected MQTT client, and a WebSocket port that accepts a TCP connection.
 */
package com.lordara;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.influxdb.InfluxDB;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The program starts on the real servers.
 */
class StartTest extends IntegrationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private MqttClient mqttClient;

    @Test
    void startsWithInfluxBeanMqttConnectionAndWebSocketPort() throws Exception {
        assertNotNull(context.getBean("lordara_start", InfluxDB.class));
        assertTrue(mqttClient.isConnected());
        // Opening the socket is the real check: the constructor throws if nothing listens on
        // WS_PORT.
        try (Socket socket = new Socket("localhost", WS_PORT)) {
            assertTrue(socket.isConnected());
        }
    }
}
