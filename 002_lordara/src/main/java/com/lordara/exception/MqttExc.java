/*
 * Unchecked exception for MQTT failures, with an optional cause.
 */
package com.lordara.exception;

public class MqttExc extends RuntimeException {
    public MqttExc(String message) {
        super(message);
    }

    public MqttExc(String message, Throwable cause) {
        super(message, cause);
    }
}
