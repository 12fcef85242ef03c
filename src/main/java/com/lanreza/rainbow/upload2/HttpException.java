package com.lanreza.rainbow.upload2;

import java.io.IOException;

/**
 * A request that ended with a non-2xx status, or that failed with an I/O error (code 0).
 */
public class HttpException extends IOException {
    private final int responseCode;

    public HttpException(int responseCode, String message) {
        super(responseCode + " " + message);
        this.responseCode = responseCode;
    }

    public HttpException(IOException cause) {
        super(cause);
        this.responseCode = 0;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
