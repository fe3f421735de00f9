/*
 * Plain holder of the MQTT client settings: credentials default to empty strings, topics and qos
 * to empty arrays, and automatic reconnect and clean session start on. url and clientId have no
 * default and stay null unless set.
 */
package com.lordara.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from mqtt.*; topics and qos pair up by index.
 */
@ConfigurationProperties(prefix = "mqtt")
@Data
public class MqttConfigurationProperties {

    private String url;

    private String clientId;

    private String username = "";

    private String password = "";

    /**
     * 秒
     */
    private int connectionTimeout = 30;

    /**
     * 秒
     */
    private int keepAliveInterval = 60;

    private boolean automaticReconnect = true;

    private boolean cleanSession = true;

    private String[] topics = {};

    private int[] qos = {};
}
