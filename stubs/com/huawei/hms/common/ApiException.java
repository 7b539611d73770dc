package com.huawei.hms.common;

/**
 * Stand-in for Huawei Mobile Services' failure of an API call.
 */
public class ApiException extends Exception {
    /**
     * HMS builds this exception from a Status carrying a code; this one holds only a message.
     */
    public ApiException(String message) {
        super(message);
    }
}
