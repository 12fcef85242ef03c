/*
 * Exception that carries an HTTP response code and a numeric error code alongside the usual
 * message and cause; the static factories pick which of these are set, and describe renders all
 * three for logs.
 */
package com.uc.vmlite.download2;

/**
 * This exception is thrown when an error occurs in the download process.
 */
public class DownloadException extends Exception
{
    /**
     * Shared instance with both codes zero and no cause; the download classes use it as the
     * starting value of their error fields before any failure is recorded.
     */
    public static DownloadException EMPTY = new DownloadException(0, null);

    /**
     * Stays 0 unless set through setErrorCode or ofCodes.
     */
    private int errorCode;
    private int httpResponseCode;

    public DownloadException(int httpResponseCode, Throwable cause)
    {
        super(cause);
        this.httpResponseCode = httpResponseCode;
    }

    public DownloadException(String message)
    {
        super(message);
    }

    public DownloadException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getHttpResponseCode()
    {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode)
    {
        this.httpResponseCode = httpResponseCode;
    }

    public static DownloadException ofMessage(String inputInfo, Throwable cause)
    {
        return new DownloadException(inputInfo, cause);
    }

    public static DownloadException ofCode(int responseCode, Throwable cause)
    {
        return new DownloadException(responseCode, cause);
    }

    public static DownloadException ofCodes(int responseCode, int errorCode, String message)
    {
        DownloadException exception = new DownloadException(message);
        exception.setHttpResponseCode(responseCode);
        exception.setErrorCode(errorCode);
        return exception;
    }

    public String describe()
    {
        // toString gives the class name plus the message; with the cause-only constructor that
        // message is the cause's own toString.
        return "errorCode:" + errorCode + ", httpResponseCode:" + httpResponseCode + ", message:" + toString();
    }

}
