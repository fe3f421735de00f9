/*
 * Thrown by upload checks with a message naming the failed rule.
 */
package com.lordara.exception;

public class FileVerifyException extends RuntimeException {
    public FileVerifyException(String message) {
        super(message);
    }
}
