/*
 * Holds the Influx connection settings; @Component registers it, so the prefix binds without a
 * separate enabling step, and timeout falls back to 30.
 */
package com.lordara.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * influx.*; timeout in seconds
 */
@Data
@Component
@ConfigurationProperties(prefix = "influx")
public class InfluxProperties {

    private String url;

    private String username;

    private String password;

    private Integer timeout = 30;
}
