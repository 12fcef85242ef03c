package com.lanreza.rainbow.upload;

import com.lanreza.rainbow.upload2.HttpException;

/**
 * Outcome of a failed upload request, handed to a ChunkRequestStrategy: the status the server
 * returned (-1 when none was read), the HTTP code (0 when the request got no HTTP error) and the
 * exception, if one was thrown.
 */
public class ChunkResult {
    private final int status;
    private final int httpCode;
    private final Throwable cause;

    private ChunkResult(int status, int httpCode, Throwable cause) {
        this.status = status;
        this.httpCode = httpCode;
        this.cause = cause;
    }

    public static ChunkResult fromStatus(int status, int httpCode) {
        return new ChunkResult(status, httpCode, null);
    }

    /**
     * HttpUploader wraps I/O failures in HttpException, so the wrapped error is kept as the cause
     * that the retry strategy judges.
     */
    public static ChunkResult fromError(int status, int httpCode, Throwable error) {
        boolean wrapped = error instanceof HttpException && error.getCause() != null;
        return new ChunkResult(status, httpCode, wrapped ? error.getCause() : error);
    }

    /**
     * The HTTP code when the request failed at that level, otherwise the server's status.
     */
    public int getCode() {
        return httpCode != 0 ? httpCode : status;
    }

    public Throwable getCause() {
        return cause;
    }
}
