/*
 * An IOException for failed API calls that can carry an integer code; the code stays 0 unless a
 * constructor that takes one is used, and getCode returns it.
 */
package com.uc.vmlite.network;

import java.io.IOException;

public class ApiException extends IOException {

    private int code;

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
