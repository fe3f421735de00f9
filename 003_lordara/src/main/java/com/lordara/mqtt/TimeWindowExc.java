/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.lordara.mqtt;

public class TimeWindowExc extends RuntimeException {
    public TimeWindowExc(String message) {
        super(message);
    }
}
