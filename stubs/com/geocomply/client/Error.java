/* Stand-in for the GeoComply location-compliance SDK (com.geocomply.client), which no registry serves. */
package com.geocomply.client;

public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
