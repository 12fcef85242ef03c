/*
 * A plain holder for one datagram's header numbers and its text content. Its fields are
 * package-private and unchecked, and toString quotes each value.
 */
package com.uc.base.push.tcp;

public class DatagramStruct {
    int version, encodeId, requestId, datagramId;
    int contentLength;
    String content;

    @Override
    public String toString() {
        return "DatagramStruct{" +
                "version='" + version + '\'' +
                ", encodeId='" + encodeId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", datagramId='" + datagramId + '\'' +
                ", contentLength='" + contentLength + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
